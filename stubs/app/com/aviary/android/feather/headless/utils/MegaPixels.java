// Stand-in for the photo-editor SDK's output sizes (not served): the one size the app asks for.
package com.aviary.android.feather.headless.utils;

public enum MegaPixels {
    Mp5
}
