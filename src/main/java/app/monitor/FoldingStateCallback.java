/*
 * Receives window layout updates and publishes the device's fold posture to AppHost as a code
 * string. Only the first display feature of each update is examined, and only when that feature is
 * a FoldingFeature. While AppHost holds no folding description, each such update also reads the
 * private type field of HardwareFoldingFeature, and that type's description field, by reflection
 * and stores the result. The posture code is then set from the feature's state and orientation on
 * every update that qualifies.
 */
package app.monitor;

import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.HardwareFoldingFeature;
import androidx.window.layout.WindowLayoutInfo;

import app.event.AppHost;

import java.lang.reflect.Field;
import java.util.List;

public class FoldingStateCallback implements Consumer {
    @Override
    public void accept(Object o) {
        WindowLayoutInfo info = (WindowLayoutInfo) o;
        AppHost.logger.debug(" \n------------------------------------------------------------\n"
                + "LayoutStateChangeCallback accept : " + info
                + "\n------------------------------------------------------------\n");

        List<DisplayFeature> featureList = info.getDisplayFeatures();
        // An update with no features, or whose first feature is not a fold, leaves both AppHost
        // values unchanged.
        if (featureList.size() > 0) {
            DisplayFeature foldingFeature = featureList.get(0);
            if (foldingFeature instanceof FoldingFeature) {
                FoldingFeature feature = (FoldingFeature) foldingFeature;
                if (TextUtils.isEmpty(AppHost.getFoldingDescription())) {
                    String description = "";
                    // Reads the description of the feature's type through reflection
                    try {
                        // Fields are found by matching names among the declared fields. If either
                        // field is absent, description stays "" and AppHost receives "", so the
                        // lookup runs again on the next update.
                        Object typeObject = null;
                        for (Field field : HardwareFoldingFeature.class.getDeclaredFields()) {
                            if (field.getName().equals("type")) {
                                field.setAccessible(true);
                                typeObject = field.get(feature);
                                break;
                            }
                        }
                        if (typeObject != null) {
                            for (Field field1 : HardwareFoldingFeature.Type.class.getDeclaredFields()) {
                                if (field1.getName().equals("description")) {
                                    field1.setAccessible(true);
                                    description = (String) field1.get(typeObject);
                                    break;
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        AppHost.logger.error(e);
                    }
                    AppHost.setFoldingDescription(description != null ? description : "");
                }
                // Mapping: half-opened horizontal gives "4", half-opened vertical "5", flat
                // vertical "2" and flat horizontal "3". Any other combination of state and
                // orientation gives "1".
                if (feature != null && feature.getState() == FoldingFeature.State.HALF_OPENED && feature.getOrientation() == FoldingFeature.Orientation.HORIZONTAL) {
                    AppHost.setFoldingState("4");
                } else if (feature != null && feature.getState() == FoldingFeature.State.HALF_OPENED && feature.getOrientation() == FoldingFeature.Orientation.VERTICAL) {
                    AppHost.setFoldingState("5");
                } else if (feature != null && feature.getState() == FoldingFeature.State.FLAT && feature.getOrientation() == FoldingFeature.Orientation.VERTICAL) {
                    AppHost.setFoldingState("2");
                } else if (feature != null && feature.getState() == FoldingFeature.State.FLAT && feature.getOrientation() == FoldingFeature.Orientation.HORIZONTAL) {
                    AppHost.setFoldingState("3");
                } else {
                    AppHost.setFoldingState("1");
                }
            }
        }
    }
}
