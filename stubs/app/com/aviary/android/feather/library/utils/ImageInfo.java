// Stand-in for the photo-editor SDK's picture details (not served): the app reads none of them.
package com.aviary.android.feather.library.utils;

public class ImageInfo {
}
