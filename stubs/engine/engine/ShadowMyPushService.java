/*
 * Stand-in for the native engine's side of MyPushService: names the file under which the engine keeps
 * its downloaded copy of a file. It downloads nothing, so that file exists only where something put it.
 */
package engine;

import com.obvovan.sister.MyPushService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MyPushService.class)
public class ShadowMyPushService {
	@Implementation
	protected static String getXmlName(String fileName) {
		return "download_" + fileName;
	}
}
