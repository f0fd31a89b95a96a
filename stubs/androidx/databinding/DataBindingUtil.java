// Stand-in for the androidx data-binding runtime (not served on Maven Central): sets an activity's layout and binds it through the app's generated mapper (<package>.DataBinderMapperImpl) and its dependencies.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildAt(content.getChildCount() - 1);
        return (T) bind(activity, root, layoutId);
    }

    private static ViewDataBinding bind(Activity activity, View root, int layoutId) {
        List<DataBinderMapper> mappers = new ArrayList<>();
        try {
            mappers.add((DataBinderMapper) Class.forName(activity.getPackageName() + ".DataBinderMapperImpl")
                    .getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no DataBinderMapperImpl in " + activity.getPackageName(), e);
        }
        for (int i = 0; i < mappers.size(); i++) {
            DataBinderMapper mapper = mappers.get(i);
            ViewDataBinding binding = mapper.getDataBinder(null, root, layoutId);
            if (binding != null) {
                return binding;
            }
            mappers.addAll(mapper.collectDependencies());
        }
        return null;
    }
}
