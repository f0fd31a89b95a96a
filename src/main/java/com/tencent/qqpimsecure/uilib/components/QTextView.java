/*
 * A TextView that can take a named text style and, when inflated from XML, reads several
 * android-namespace attributes written as "@<number>". It resolves those ids through
 * ResourceHelper. getResourceIdAttr parses each id, and the XML constructor applies text, hint,
 * background and compound drawables from them. setTextStyleByName looks up the style id in
 * TextStyles and applies it only when it differs from the current one.
 */
package com.tencent.qqpimsecure.uilib.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.qqpimsecure.uilib.frame.ResourceHelper;
import com.tencent.qqpimsecure.uilib.util.TextStyles;

public class QTextView extends TextView
{
  public static final String ATTRBUTE_STYLE_TYPE_KEY = "styletype";
  private Context mContext;
  /**
   * -1 means no style applied yet, the same value TextStyles returns for an unknown name.
   */
  private int styleId = -1;

  public QTextView(Context context)
  {
    super(context);
    this.mContext = context;
  }

  public QTextView(Context context, String styleName)
  {
    super(context);
    this.mContext = context;
    setTextStyleByName(styleName);
  }

  public QTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.mContext = context;
    String styleType = attrs.getAttributeValue("com.tencent.qqpimsecure", "styletype");
    String msg = "QTextView styleType " + styleType;
    // A missing or empty styletype leaves the default text style.
    if ((styleType != null) && (!styleType.equals("")))
      setTextStyleByName(styleType);
    int textId = getResourceIdAttr(attrs, "text");
    if (textId > 0)
    {
      setText(ResourceHelper.getText(context, textId));
    }
    int hintId = getResourceIdAttr(attrs, "hint");
    if (hintId > 0)
    {
      setHint(ResourceHelper.getText(context, hintId));
    }
    // The "tag" attribute is read as a background resource id: first tried as a drawable, then as
    // a colour; if neither resolves, the background stays as inflated.
    int backgroundId = getResourceIdAttr(attrs, "tag");
    msg = "QTextView backgroundID " + backgroundId;
    if (backgroundId > 0)
      try
      {
        Drawable background = ResourceHelper.getResourceDrawable(context, backgroundId);
        msg = "QTextView backgroundID " + backgroundId + " d " + background;
        setBackgroundDrawable(background);
      }
      catch (Resources.NotFoundException drawableNotFound)
      {
        // The id may refer to a color instead of a drawable.
        try
        {
          int color = ResourceHelper.getResourceColor(context, backgroundId);
          msg = "QTextView backgroundID " + backgroundId + " color " + color;
          setBackgroundColor(color);
        }
        catch (Resources.NotFoundException colorNotFound)
        {
        }
      }
    int topId = getResourceIdAttr(attrs, "drawableTop");
    Drawable topDrawable = topId > 0 ? ResourceHelper.getResourceDrawable(context, topId) : null;
    int bottomId = getResourceIdAttr(attrs, "drawableBottom");
    Drawable bottomDrawable = bottomId > 0 ? ResourceHelper.getResourceDrawable(context, bottomId) : null;
    int rightId = getResourceIdAttr(attrs, "drawableRight");
    Drawable rightDrawable = rightId > 0 ? ResourceHelper.getResourceDrawable(context, rightId) : null;
    int leftId = getResourceIdAttr(attrs, "drawableLeft");
    Drawable leftDrawable = leftId > 0 ? ResourceHelper.getResourceDrawable(context, leftId) : null;
    // Passing null for a side clears any drawable the framework set there during inflation.
    setCompoundDrawablesWithIntrinsicBounds(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
  }

  // Reads an android-namespace attribute of the form "@<id>" and returns the id, or 0.
  private int getResourceIdAttr(AttributeSet attrs, String name)
  {
    String value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", name);
    String msg = new StringBuilder(String.valueOf(name)).append(" TextView getSystemAttrID text ").append(value).toString();
    int id;
    if ((value != null) && (value.startsWith("@")))
    {
      id = 0;
      try
      {
        id = Integer.valueOf((String) value.subSequence(1, value.length()));
        msg = new StringBuilder(String.valueOf(name)).append(" TextView getSystemAttrID id: ").append(id).toString();
      }
      catch (NumberFormatException e)
      {
      }
    }
    else
    {
      id = 0;
    }
    return id;
  }

  public void setTextStyleByName(String styleName)
  {
    int newStyleId = TextStyles.getStyleId(styleName);
    // An unknown style name throws instead of being ignored.
    if (newStyleId == -1)
      throw new RuntimeException("unsupported style name:" + styleName);
    // Skips reapplying the style already in use.
    if (this.styleId != newStyleId)
    {
      this.styleId = newStyleId;
      ResourceHelper.applyTextStyle(this.mContext, this, this.styleId);
    }
  }
}
