/*
 * Binds a section header row: the title comes from the MediaItem's title3 field and the marker
 * icon is chosen from its groupIndex.
 */
package com.tencent.gallerymanager.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.MediaItem;

/**
 * sectionTitle.
 */
public class SectionHeaderHolder extends RecyclerView.ViewHolder
{

    private TextView titleView;
    private ImageView iconView;

    public SectionHeaderHolder(View root)
    {
        super(root);
        titleView = root.findViewById(R.id.tv_section_title);
        iconView = root.findViewById(R.id.iv_section_icon_mark);
    }

    public void bind(MediaItem section)
    {
        // A null section leaves the whole header as it was.
        if (section != null && titleView != null)
        {
            titleView.setText(section.title3);

            // Groups 1 and 2 and any unlisted value get the folder icon; 3 and 9 get the red and
            // green triangle marks, and 4 and 5 get their own icons. The icon is set as the view's
            // background, not as its image.
            switch (section.groupIndex)
            {
                case 1:
                    iconView.setBackgroundResource(R.mipmap.icon_classify_folder);
                    break;
                case 2:
                    iconView.setBackgroundResource(R.mipmap.icon_classify_folder);
                    break;
                case 3:
                    iconView.setBackgroundResource(R.mipmap.ic_tri_lite_red);
                    break;
                case 9:
                    iconView.setBackgroundResource(R.mipmap.ic_tri_lite_green);
                    break;
                case 4:
                    iconView.setBackgroundResource(R.mipmap.icon_classify_type);
                    break;
                case 5:
                    iconView.setBackgroundResource(R.mipmap.icon_classify_something);
                    break;
                default:
                    iconView.setBackgroundResource(R.mipmap.icon_classify_folder);
            }
        }
    }
}
