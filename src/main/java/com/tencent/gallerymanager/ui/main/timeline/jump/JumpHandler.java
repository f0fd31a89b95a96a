/*
 * Base class for the jump handlers. It defines the four type codes that JumpDispatcher switches
 * on, with an IntDef so lint checks the constructor argument.
 */
package com.tencent.gallerymanager.ui.main.timeline.jump;

import androidx.annotation.IntDef;

public abstract class JumpHandler {

    public static final int JUMP_TYPE_COMMON = 0;
    public static final int JUMP_TYPE_WEB_VIEW = 1;
    public static final int JUMP_TYPE_MINI_PROGRAM = 2;
    public static final int JUMP_TYPE_OTHER_APP = 3;

    @IntDef(value = {
            JUMP_TYPE_COMMON,
            JUMP_TYPE_WEB_VIEW,
            JUMP_TYPE_MINI_PROGRAM,
            JUMP_TYPE_OTHER_APP
    })
    public @interface JUMP_TYPE {
    }

    /**
     * The type is checked against the IntDef but is not stored anywhere.
     */
    public JumpHandler(@JUMP_TYPE int type) {
    }


}
