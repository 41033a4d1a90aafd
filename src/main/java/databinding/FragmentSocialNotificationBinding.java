/*
 * Looks up the notification screen's views by id once from the inflated root and keeps them as
 * public fields. Nothing is observed, so the fields only give the screen direct access to its
 * views.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cas2.waterfall.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;

/** Binding of fragment_social_notification: the notification list, its empty state and progress. */
public class FragmentSocialNotificationBinding extends ViewDataBinding {
    public final View emptyView;
    public final LottieAnimationView emptyAnimation;
    public final RecyclerView notificationList;
    public final View backButton;
    public final View progressView;

    public FragmentSocialNotificationBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // A view missing from the layout leaves its field null.
        emptyView = root.findViewById(R.id.empty_view);
        emptyAnimation = root.findViewById(R.id.empty_animation);
        notificationList = root.findViewById(R.id.notification_list);
        backButton = root.findViewById(R.id.back_button);
        progressView = root.findViewById(R.id.progress_view);
    }
}
