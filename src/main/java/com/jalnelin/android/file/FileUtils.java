/*
 * Declares a class that has no fields or methods.
 */
package com.jalnelin.android.file;

public class FileUtils {
}
