/*
 * Exposes the package's C2D_MESSAGE permission name as the constant
 * Manifest.permission.C2D_MESSAGE.
 */
package com.ixriro.couple.love.locket.photo.frames.free;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "com.ixriro.couple.love.locket.photo.frames.free.permission.C2D_MESSAGE";
  }
}
