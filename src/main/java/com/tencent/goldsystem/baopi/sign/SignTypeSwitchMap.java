/*
 * Maps each SignType ordinal to a case number from 1 to 5 for switching over SignType. The array
 * is sized by values().length so every constant has a slot, and a constant left unassigned would
 * read as 0.
 */
package com.tencent.goldsystem.baopi.sign;

public final class SignTypeSwitchMap {
        public static final int[] $SwitchMap$com$tencent$goldsystem$baopi$sign$SignType = new int[SignType.values().length];

        static {
            $SwitchMap$com$tencent$goldsystem$baopi$sign$SignType[SignType.TYPE_DEFAULT.ordinal()] = 1;
            $SwitchMap$com$tencent$goldsystem$baopi$sign$SignType[SignType.TYPE_TODAY.ordinal()] = 2;
            $SwitchMap$com$tencent$goldsystem$baopi$sign$SignType[SignType.TYPE_SIGNED.ordinal()] = 3;
            $SwitchMap$com$tencent$goldsystem$baopi$sign$SignType[SignType.TYPE_SIGNED_TODAY.ordinal()] = 4;
            $SwitchMap$com$tencent$goldsystem$baopi$sign$SignType[SignType.TYPE_RESIGN.ordinal()] = 5;
        }
}
