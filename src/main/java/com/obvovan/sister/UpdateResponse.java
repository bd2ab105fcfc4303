/*
 * Declares an empty public class with no fields or methods.
 */
package com.obvovan.sister;

public class UpdateResponse {
}
