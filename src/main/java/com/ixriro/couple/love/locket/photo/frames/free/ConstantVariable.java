/*
 * Holds two string constants: a camera folder name and a directory label.
 */
package com.ixriro.couple.love.locket.photo.frames.free;

public class ConstantVariable {
    public static final String FOLDER_PHOTEX_CAMERA ="myCamera";
    public static final String DIC_PHOTEX = "Camera";
}
