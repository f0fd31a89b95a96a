// Stand-in for the feedback-assistant library's permission guide screen (com.tencent.ailenhu.feedbackassist.view.PermissionGuidorView): the library's screen is not in the tree; it keeps the extras it is given and shows nothing of its own.
package com.tencent.ailenhu.feedbackassist.view;

import android.content.Context;
import android.os.Bundle;

import com.tencent.ailenhu.feedbackassist.fg.DeskTopBaseView;

public class PermissionGuidorView extends DeskTopBaseView {
    public final Bundle extras;

    public PermissionGuidorView(Bundle extras, Context context) {
        super(context);
        this.extras = extras;
    }
}
