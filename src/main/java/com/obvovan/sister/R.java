package com.obvovan.sister;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int mipush_notification=0x7f020001;
        public static final int mipush_small_notification=0x7f020002;
    }
    public static final class string {
        public static final int app_name=0x7f030000;
        public static final int title_activity_regester=0x7f030001;
        public static final int xiaomi_bytes_unit=0x7f030006;
        public static final int xiaomi_external_storage_unavailable=0x7f030005;
        public static final int xiaomi_kilobytes_unit=0x7f030007;
        public static final int xiaomi_megabytes_unit=0x7f030008;
        public static final int xiaomi_update_dialog_message=0x7f030003;
        public static final int xiaomi_update_dialog_message_diff=0x7f030004;
        public static final int xiaomi_update_dialog_title=0x7f030002;
    }
    public static final class style {
        public static final int AppTheme=0x7f040000;
    }
}
