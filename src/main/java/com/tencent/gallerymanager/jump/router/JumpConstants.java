/*
 * Holds the source value that marks jumps arriving from a push.
 */
package com.tencent.gallerymanager.jump.router;

public class JumpConstants {

    public static String PUSH_SOURCE = "push";
}
