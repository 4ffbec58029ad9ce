package androidx.databinding;

import android.view.View;

import com.motorola.motofpstouch.R;
import com.motorola.motoedgeassistant.databinding.ActionSettingsBinding;

import binding.FragmentTryBindingImpl;

/**
 * The mapper DataBindingUtil loads at run time: it binds the app's data-bound layouts to their
 * binding classes. BR id 1 is the variable "hidden".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.fragment_try) {
            return new FragmentTryBindingImpl(component, view);
        }
        if (layoutId == R.layout.activity_settings_action) {
            return new ActionSettingsBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return "layout/fragment_try_0".equals(tag) ? R.layout.fragment_try : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return id == 1 ? "hidden" : null;
    }
}
