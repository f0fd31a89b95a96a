// Stand-in for Tinker's PatchResult (hot-fix SDK): the outcome handed to a result service.
package com.tencent.tinker.lib.service;

import java.io.Serializable;

public class PatchResult implements Serializable {
    public boolean isSuccess;
}
