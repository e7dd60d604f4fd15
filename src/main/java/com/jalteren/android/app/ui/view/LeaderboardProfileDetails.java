/*
 * Shows the current user's leaderboard entry: name, an avatar over an activity ring chart, score,
 * rank and a legend link, all positioned by hand. initView inflates the layout and binds the
 * children, and bindData fills them from a LeaderboardData snapshot and builds a fresh chart
 * drawable. onMeasure and onLayout split the width at GOLDTEN_RATIO, with the chart ending at that
 * point and a four-line stat stack centred in the rest. The animationPending flag, shared with the
 * inner ChartAnimator and carried across re-creation by SavedState, lets the chart animation run
 * once; after that, binds only resume the drawable's updates.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalteren.sdk.tools.leaderboard.ActivityCollection;
import com.jalteren.sdk.tools.leaderboard.AvatarSize;
import com.jalteren.sdk.tools.leaderboard.CommunityProfile;
import com.jalteren.sdk.tools.leaderboard.LeaderboardData;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

import androidx.core.view.ViewCompat;

import jalteren.android.ui.R;

import java.text.NumberFormat;
import java.util.Locale;

public class LeaderboardProfileDetails extends ViewGroup {

    /**
     * Keeps whether the chart animation is still pending across view re-creation.
     */
    private static class SavedState extends BaseSavedState {

        /**
         * Lets the framework rebuild this state from a Parcel when the view hierarchy is restored.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        /**
         * A copy of the outer view's flag, filled in onSaveInstanceState and copied back in
         * onRestoreInstanceState.
         */
        private boolean animationPending;

        private SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Must read in the same order writeToParcel writes: the superclass state first, then the
         * boolean.
         */
        private SavedState(Parcel in) {
            super(in);
            animationPending = ParcelableUtils.readBoolean(in);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            ParcelableUtils.writeBoolean(out, animationPending);
        }
    }

    /**
     * Starts the chart animation after a delay, once the view has been laid out.
     */
    private class ChartAnimator implements Runnable {
        /**
         * Bound to the main looper, so run always executes on the UI thread that owns the chart.
         */
        private Handler handler;

        private ChartAnimator() {
            this.handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Stops a running animation and drops any post still waiting, so nothing touches the chart
         * after the view leaves the window.
         */
        public void cancel() {
            LeaderboardStatsDrawable drawable = findChartDrawable(chart);
            if (drawable != null) {
                drawable.stop();
            }

            handler.removeCallbacks(this);
        }

        /**
         * Returns null until bindData has installed a LeaderboardStatsDrawable as the chart
         * background, so cancel and run do nothing before then.
         */
        private LeaderboardStatsDrawable findChartDrawable(View view) {
            if (view != null && view.getBackground() != null && view.getBackground() instanceof LeaderboardStatsDrawable) {
                return ((LeaderboardStatsDrawable) view.getBackground());
            }
            return null;
        }

        /**
         * The first branch posts right away through this animator's handler. Otherwise the post waits
         * for the next pre-draw, so the delay counts from when the view is about to draw.
         */
        public void schedule(final int delay) {
            if (ViewCompat.isAttachedToWindow(LeaderboardProfileDetails.this)) {
                // Posts the outer animator field, which is this same instance, so cancel's
                // removeCallbacks(this) can find it.
                handler.postDelayed(animator, delay);
            } else {
                getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed on its first call, so the post happens once per schedule call.
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        handler.postDelayed(animator, delay);
                        // Returning true lets the current draw pass go ahead.
                        return true;
                    }
                });
            }
        }

        @Override
        public void run() {
            // The drawable was created with updates suspended, so it must be resumed before start
            // or it would not animate.
            LeaderboardStatsDrawable drawable = findChartDrawable(chart);
            if (drawable != null) {
                drawable.resumeUpdate();
                drawable.start();
            }

            // Clears the outer view's flag, so later bindData calls skip the delayed animation and
            // only resume updates.
            animationPending = false;
        }
    }

    /**
     * Fraction of the measured width given to the left column; the chart's right edge sits at this
     * point.
     */
    private static final float GOLDTEN_RATIO = 0.61803F;

    /**
     * Upper bound on the chart's measured width and height; onMeasure takes the smaller of this
     * and the left column width.
     */
    @BindDimen(R.dimen.leaderboard_stats_user_activity_size)
    int chartSize;

    /**
     * The platform's long animation duration in milliseconds, used as the delay before the chart
     * animates.
     */
    @BindInt(android.R.integer.config_longAnimTime)
    int animationDelay;

    /**
     * User's name
     */
    @BindView(R.id.leaderboard_stats_user_profile)
    TextView name;

    /**
     * User's avatar with the activity circle chart as its background.
     * The size is bounded by the dimension above, see {@link #onMeasure(int, int)}.
     */
    @BindView(R.id.leaderboard_stats_user_activity)
    LeaderboardAvatar chart;

    /**
     * User's score
     */
    @BindView(R.id.leaderboard_stats_user_score)
    TextView score;
    @BindView(R.id.leaderboard_stats_user_score_label)
    TextView scoreLabel;

    /**
     * User's rank
     */
    @BindView(R.id.leaderboard_stats_user_activity_summary)
    TextView summary;
    @BindView(R.id.leaderboard_stats_user_activity_summary_label)
    TextView summaryLabel;


    /**
     * Legend link at the bottom of the layout
     */
    @BindView(R.id.leaderboard_stats_chart_legend_link)
    View link;

    /**
     * Numbers formatting
     */
    private NumberFormat numberFormat;
    /**
     * Kept from the constructor and used to resolve the slice colours in createChartDrawable.
     */
    private Context context;
    /**
     * Starts true so that the first bindData after construction animates the chart.
     */
    private boolean animationPending = true;
    private OnClickListener onProfileClickListener;
    private OnClickListener onLinkClickListener;
    private final ChartAnimator animator = new ChartAnimator();

    /**
     * Used for inflation from XML; the children are inflated and bound here, so bindData can be
     * called straight away.
     */
    public LeaderboardProfileDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * A null snapshot or a snapshot without a profile returns early and leaves whatever was bound
     * before.
     */
    public void bindData(LeaderboardData snapshot) {
        final CommunityProfile profile = snapshot == null ? null : snapshot.getMe();
        if (profile == null) {
            return;
        }

        // Name
        name.setText(profile.getDisplayName());

        chart.setProfile(profile, AvatarSize.EXTRA_LARGE);

        // Replaces the previous background on every bind; the width comes from the
        // leaderboard_chart_user_width dimension, not from the measured chart size.
        chart.setBackground(createChartDrawable(profile.getActivities(),
                getContext().getResources().getDimensionPixelSize(R.dimen.leaderboard_chart_user_width)));

        // Rank goes into summary and score into score; each is formatted through setStatText.
        setStatText(profile.getRank(), R.string.leaderboard_stats_rank, summary);
        setStatText(profile.getScore(), R.string.leaderboard_stats_score, score);

        // While pending, the animation starts after animationDelay; otherwise updates are resumed
        // at once. The cast holds because the background was just set above.
        if (animationPending) {
            animator.schedule(animationDelay);
        } else {
            ((LeaderboardStatsDrawable) chart.getBackground()).resumeUpdate();
        }
    }

    /**
     * Every child must carry MarginLayoutParams, because onMeasure and onLayout cast each child's
     * params to that type.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * Tells the framework that alpha can be applied without an offscreen buffer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * This is not a scrolling container, so children show the pressed state without the tap delay.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        return new MarginLayoutParams(lp);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the chart and removes any pending delayed run so it cannot fire on a detached
        // view.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Profile margins
        final MarginLayoutParams nameMarge = (MarginLayoutParams) name.getLayoutParams();

        // Chart margins
        final MarginLayoutParams chartMargin = (MarginLayoutParams) chart.getLayoutParams();

        // Score margins
        final MarginLayoutParams scoreMargin = (MarginLayoutParams) score.getLayoutParams();
        final MarginLayoutParams scoreLabelMargin = (MarginLayoutParams) scoreLabel.getLayoutParams();

        // Summary margins
        final MarginLayoutParams summaryMargin = (MarginLayoutParams) summary.getLayoutParams();
        final MarginLayoutParams summaryLabelMargin = (MarginLayoutParams) summaryLabel.getLayoutParams();

        // Link margins
        final MarginLayoutParams linkMargin = (MarginLayoutParams) link.getLayoutParams();


        // The name row is anchored at the top-start corner, inside padding and its own margins.
        int nameLeft = getPaddingStart() + nameMarge.getMarginStart();
        int nameTop = getPaddingTop() + nameMarge.topMargin;
        int nameRight = nameLeft + name.getMeasuredWidth();
        int nameBottom = nameTop + name.getMeasuredHeight();
        name.layout(nameLeft, nameTop, nameRight, nameBottom);

        // height of the text block on the right
        int scoreResourcesHeight = getMarginBoxHeight(score, scoreMargin);
        int scoreLabelResourcesHeight = getMarginBoxHeight(scoreLabel, scoreLabelMargin);
        int summaryResourcesHeight = getMarginBoxHeight(summary, summaryMargin);
        int summaryLabelResourcesHeight = getMarginBoxHeight(summaryLabel, summaryLabelMargin);
        // Total height of the right-hand stack: score, score label, summary and summary label,
        // each with its vertical margins.
        int separatorLeftHeight = scoreResourcesHeight + scoreLabelResourcesHeight
                + summaryResourcesHeight + summaryLabelResourcesHeight;

        // height of the chart view
        int chartViewHeight = getMarginBoxHeight(chart, chartMargin);

        // When the chart view is smaller than the text block,
        // center it vertically against the text block.
        int topOffsetOfChart = 0;
        // For example, a 200 px chart box beside a 300 px text block gives -100, so the chart
        // moves down by 50 px to centre it.
        int chartViewTopDistanceToSeparatorTop = chartViewHeight - separatorLeftHeight;
        if (chartViewTopDistanceToSeparatorTop < 0) {
            topOffsetOfChart = Math.abs(chartViewTopDistanceToSeparatorTop) / 2;
        }

        // height of the middle row
        int midHeight = Math.max(separatorLeftHeight, chartViewHeight);

        // chart view ends at the golden-ratio point of the width
        int chartLeft = (int) (getMeasuredWidth() * GOLDTEN_RATIO) - chart.getMeasuredWidth();
        int chartTop = nameBottom + nameMarge.bottomMargin + topOffsetOfChart + chartMargin.topMargin;
        int chartRight = chartLeft + chart.getMeasuredWidth();
        int chartBottom = chartTop + chart.getMeasuredHeight();
        chart.layout(chartLeft, chartTop, chartRight, chartBottom);

        // Space right of the chart; each stat line is centred at its midpoint, for example 618 +
        // 382 / 2 = 809.
        int rightWeight = getMeasuredWidth() - chartRight;
        int littleBoxCenterWidth = (rightWeight / 2);

        int scoreLabelLeft = chartRight + littleBoxCenterWidth - (scoreLabel.getMeasuredWidth() / 2);
        // The score label's bottom edge sits on the middle row's vertical midline, which splits
        // the stack into two lines above and two below.
        int scoreLabelTop = nameBottom + nameMarge.bottomMargin + (midHeight / 2) - scoreLabelResourcesHeight;
        int scoreLabelRight = scoreLabelLeft + scoreLabel.getMeasuredWidth();
        int scoreLabelBottom = scoreLabelTop + scoreLabelResourcesHeight;
        scoreLabel.layout(scoreLabelLeft, scoreLabelTop, scoreLabelRight, scoreLabelBottom);

        int scoreLeft = chartRight + littleBoxCenterWidth - (score.getMeasuredWidth() / 2);
        // The score is stacked directly above the score label.
        int scoreBottom = scoreLabelTop;
        int scoreTop = scoreBottom - scoreResourcesHeight;
        int scoreRight = scoreLeft + score.getMeasuredWidth();
        score.layout(scoreLeft, scoreTop, scoreRight, scoreBottom);

        int summaryLeft = chartRight + littleBoxCenterWidth - (summary.getMeasuredWidth() / 2);
        // Summary and then its label follow below the midline in order.
        int summaryTop = scoreLabelBottom;
        int summaryRight = summaryLeft + summary.getMeasuredWidth();
        int summaryBottom = summaryTop + summaryResourcesHeight;
        summary.layout(summaryLeft, summaryTop, summaryRight, summaryBottom);

        int summaryLabelLeft = chartRight + littleBoxCenterWidth - (summaryLabel.getMeasuredWidth() / 2);
        int summarLabeylTop = summaryBottom;
        int summaryLabelRight = summaryLabelLeft + summaryLabel.getMeasuredWidth();
        int summaryLabelBottom = summarLabeylTop + summaryLabelResourcesHeight;
        summaryLabel.layout(summaryLabelLeft, summarLabeylTop, summaryLabelRight, summaryLabelBottom);

        // The link spans from the start padding to the width minus its end margin, below the
        // middle row.
        int linkLeft = getPaddingStart() + linkMargin.getMarginStart();
        int linkTop = nameBottom + nameMarge.bottomMargin + midHeight + linkMargin.topMargin;
        int linkRight = getMeasuredWidth() - linkMargin.getMarginEnd();
        int linkBottom = linkTop + link.getMeasuredHeight();
        link.layout(linkLeft, linkTop, linkRight, linkBottom);
    }

    /**
     * Forwards the click to the registered listener with the link view as the argument; with no
     * listener the click is ignored.
     */
    @OnClick(R.id.leaderboard_stats_chart_legend_link)
    protected void onLinkClick() {
        if (onLinkClickListener != null) {
            onLinkClickListener.onClick(link);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec's size is used as the final width whatever its mode.
        int dw = MeasureSpec.getSize(widthMeasureSpec);

        // Measure the info views as available
        measureChildWithMargins(name, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(link, widthMeasureSpec, 0, heightMeasureSpec, 0);

        // For example, dw = 1000 gives 618.03, so the left column is 618 and the right column is
        // (int) 381.97 = 381.
        float leftWidth = dw * GOLDTEN_RATIO;
        int widthForLeftView = (int) leftWidth;
        int widthForRightView = (int) (dw - leftWidth);

        // The chart fits both the left column and the chartSize dimension.
        int chartWidth = Math.min(widthForLeftView, chartSize);

        // Measure the score + rank views. They take the right part
        int wSpec = MeasureSpec.makeMeasureSpec(widthForRightView, MeasureSpec.AT_MOST);
        // Each stat view may use at most the right column's width.
        measureChildWithMargins(score, wSpec, 0, heightMeasureSpec, 0);

        wSpec = MeasureSpec.makeMeasureSpec(widthForRightView, MeasureSpec.AT_MOST);
        measureChildWithMargins(scoreLabel, wSpec, 0, heightMeasureSpec, 0);

        wSpec = MeasureSpec.makeMeasureSpec(widthForRightView, MeasureSpec.AT_MOST);
        measureChildWithMargins(summary, wSpec, 0, heightMeasureSpec, 0);

        wSpec = MeasureSpec.makeMeasureSpec(widthForRightView, MeasureSpec.AT_MOST);
        measureChildWithMargins(summaryLabel, wSpec, 0, heightMeasureSpec, 0);

        // Measure the chart as square
        wSpec = MeasureSpec.makeMeasureSpec(chartWidth, MeasureSpec.AT_MOST);
        // The same AT_MOST spec is used for width and height, so the chart is bounded to a square.
        measureChildWithMargins(chart, wSpec, 0, wSpec, 0);

        // Evaluate the total height
        final MarginLayoutParams nameMargin =
                (MarginLayoutParams) name.getLayoutParams();
        final MarginLayoutParams chartMargin =
                (MarginLayoutParams) chart.getLayoutParams();
        final MarginLayoutParams scoreMargin =
                (MarginLayoutParams) score.getLayoutParams();
        final MarginLayoutParams scoreLabelMargin =
                (MarginLayoutParams) scoreLabel.getLayoutParams();
        final MarginLayoutParams summaryMargin =
                (MarginLayoutParams) summary.getLayoutParams();
        final MarginLayoutParams summaryLabelMargin =
                (MarginLayoutParams) summaryLabel.getLayoutParams();
        final MarginLayoutParams linkMargin =
                (MarginLayoutParams) link.getLayoutParams();

        final int nameBoxHeight = getMarginBoxHeight(name, nameMargin);
        final int chartBoxHeight = getMarginBoxHeight(chart, chartMargin);
        final int scoreBoxHeight = getMarginBoxHeight(score, scoreMargin);
        final int scoreLabelBoxHeight = getMarginBoxHeight(scoreLabel, scoreLabelMargin);
        final int summaryBoxHeight = getMarginBoxHeight(summary, summaryMargin);
        final int summaryLabelBoxHeight = getMarginBoxHeight(summaryLabel, summaryLabelMargin);
        final int linkBoxHeight = getMarginBoxHeight(link, linkMargin);

        int separatorLeftHeight = scoreBoxHeight + scoreLabelBoxHeight + summaryBoxHeight + summaryLabelBoxHeight;

        // Total height: the name row, the taller of chart and text stack, the link row, and
        // vertical padding.
        int h = nameBoxHeight
                + Math.max(chartBoxHeight, separatorLeftHeight)
                + linkBoxHeight
                + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(dw, h);
    }

    /**
     * Both the name and the chart are wired to this method; the listener always receives the name
     * view.
     */
    @OnClick({R.id.leaderboard_stats_user_profile, R.id.leaderboard_stats_user_activity})
    protected void onProfileClick() {
        if (onProfileClickListener != null) {
            onProfileClickListener.onClick(name);
        }
    }

    /**
     * A state that is not a SavedState goes to the superclass unchanged, and the flag keeps its
     * current value.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        animationPending = savedState.animationPending;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.animationPending = animationPending;
        return ss;
    }

    public void setOnLinkClickListener(OnClickListener listener) {
        onLinkClickListener = listener;
    }

    public void setOnProfileClickListener(OnClickListener listener) {
        onProfileClickListener = listener;
    }

    /**
     * Reads the measured height, so it is only meaningful after the child has been measured.
     */
    private static int getMarginBoxHeight(View view, MarginLayoutParams layoutParams) {
        return layoutParams.topMargin + view.getMeasuredHeight() + layoutParams.bottomMargin;
    }

    /**
     * Builds a ring chart with six slices in a fixed order, each slice being the activity count
     * for one type code paired with its colour resource.
     */
    private LeaderboardStatsDrawable createChartDrawable(ActivityCollection activity, int width) {
        long policeAlerts = activity.getCountForType(12);
        long accidentAlerts = activity.getCountForType(14);
        long hazardAlerts = activity.getCountForType(15);
        long constructionAlerts = activity.getCountForType(13);
        long trafficAlerts = activity.getCountForType(16);
        long mapIssueAlerts = activity.getCountForType(17);

        // Created with updates suspended and its slices reset, so it stays still until
        // ChartAnimator.run or bindData resumes it.
        LeaderboardStatsDrawable drawable = new LeaderboardStatsDrawable(getContext(), width)
                .suspendUpdate()
                .reset()
                .addSlice(policeAlerts, CompatUtils.getColor(context, R.color.leaderboard_stats_chart_police))
                .addSlice(accidentAlerts, CompatUtils.getColor(context, R.color.leaderboard_stats_chart_accident))
                .addSlice(hazardAlerts, CompatUtils.getColor(context, R.color.leaderboard_stats_chart_hazard))
                .addSlice(constructionAlerts, CompatUtils.getColor(context, R.color.leaderboard_stats_chart_construction))
                .addSlice(trafficAlerts, CompatUtils.getColor(context, R.color.leaderboard_stats_chart_traffic))
                .addSlice(mapIssueAlerts, CompatUtils.getColor(context, R.color.leaderboard_stats_chart_map_issue));

        return drawable;
    }

    /**
     * The layout must be inflated into this view before ButterKnife.bind, which looks the children
     * up by id.
     */
    private void initView(Context context) {
        this.context = context;
        ViewGroup.inflate(context, R.layout.view_leaderboard_profile_details, this);

        setSaveEnabled(true);
        ButterKnife.bind(this);

        // Uses the default locale's grouping, so 12345 becomes "12,345" in an English locale.
        numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
    }

    /**
     * The formatted number is passed as the format argument to the string resource, for example
     * rank 12345 fills the rank template with "12,345".
     */
    private void setStatText(long value, int resId, TextView view) {
        String statStr = numberFormat.format(value);
        view.setText(getContext().getString(resId, statStr));
    }
}
