/*
 * Keeps direct references to three containers of an inflated feedback layout, looked up by id once
 * in the constructor. It also holds a view model and a view state that are only stored and handed
 * back, since executeBindings has nothing to run.
 */
package app.weldevel.com.mapview.databinding;

import android.view.View;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import app.weldevel.com.mapview.R;
import com.weldevel.feedback_new.viewmodel.FeedbackTripDetailsViewModel;

/** The binding of layout activity_feedback_screen (the data binding compiler's generated form); its variables drive no expression. */
public class ActivityFeedbackScreenBinding extends ViewDataBinding {
    public final ConstraintLayout header;
    public final ConstraintLayout ratingDependentLayout;
    public final ConstraintLayout submitContainer;
    private FeedbackTripDetailsViewModel viewModel;
    private FeedbackTripDetailsViewModel.ViewState viewState;

    public ActivityFeedbackScreenBinding(View root) {
        super(root);
        // findViewById returns null when no view has the id, so a field is null if the inflated
        // layout lacks that container.
        header = root.findViewById(R.id.header);
        ratingDependentLayout = root.findViewById(R.id.rating_dependent_layout);
        submitContainer = root.findViewById(R.id.submit_container);
    }

    public FeedbackTripDetailsViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Only stores the value; no binding pass is triggered.
     */
    public void setViewModel(FeedbackTripDetailsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public FeedbackTripDetailsViewModel.ViewState getViewState() {
        return viewState;
    }

    public void setViewState(FeedbackTripDetailsViewModel.ViewState viewState) {
        this.viewState = viewState;
    }

    @Override
    public void executeBindings() {
    }
}
