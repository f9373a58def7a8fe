/*
 * Shows a game mission: a banner image, one row per level with the level name and its reward, and
 * an enter button that submits the mission effect through MissionEffectHandler. setData must be
 * called before the first onStart, because that is when the image loads and the rows are built.
 * onCreateView resets firstStart, so a recreated view builds its rows again into its new, empty
 * container.
 */
package com.fenlemex.funmoney.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.MissionEffectHandler;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.MissionEffectsDetail;
import com.fenlemex.funmoney.util.DisplayUtil;

import java.util.List;

public class Mission_GameFragment extends Fragment {

    private View rootView;
    private ImageView gameImageView;
    private LinearLayout listContainer;
    private Button enterButton;

    /**
     * Provided by setData. A null or empty list shows no rows.
     */
    private List<MissionEffectsDetail.EList> levels;
    private String imageUrl;

    /**
     * Makes onStart load the image and build rows only once per created view, not on every start.
     */
    private boolean firstStart = true;

    public Mission_GameFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the application context with no parent, so the root's layout_
        // attributes are ignored.
        rootView = View.inflate(MyApplication.getAppContext(), R.layout.fragment_game, null);
        firstStart = true;

        initViews();
        bindListeners();

        return rootView;
    }

    private void initViews() {
        gameImageView = (ImageView) rootView.findViewById(R.id.iv_game);
        listContainer = (LinearLayout) rootView.findViewById(R.id.ll_game_list);
        enterButton = (Button) rootView.findViewById(R.id.btn_enter);
    }

    private void bindListeners() {
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only submits the effect; it does not check level completion first.
                MissionEffectHandler.getInstance().submitEffect();
            }
        });
    }

    // Fragment的生命周期：
    // onAttach -> onCreate -> onCreateView -> onActivityCreated -> onStart -> onResume
    //      -> onPause -> onStop -> onDestroyView -> onDestroy -> onDetach

    //---------------------
    // Basic life cycle events apply.
    @Override
    public void onStart() {
        super.onStart();

        if (firstStart) {
            loadImage();
            populateLevels();
            firstStart = false;
        }
    }

    //---------------------
    // Public methods apply.
    public void setData(List<MissionEffectsDetail.EList> levels, String imageUrl) {
        this.levels = levels;
        this.imageUrl = imageUrl;
    }

    //---------------------
    // Private methods apply.
    private void loadImage() {
        Glide.with(MyApplication.getAppContext())
                .load(imageUrl)
                .placeholder(R.mipmap.home_mission1)
                .error(R.mipmap.home_mission1)
                .into(gameImageView);
    }

    /**
     * Adds rows without clearing listContainer, so calling it again on the same view duplicates
     * every row.
     */
    public void populateLevels() {

        if (levels == null || levels.isEmpty()) {
            return;
        }

        for (MissionEffectsDetail.EList level : levels) {

            //set data in a list structure
            String levelName = level.getLevel_name();
            String externalAward = level.getExternal_award();
            // The boolean is turned into a string and compared with "true", which matches exactly
            // when isFinished() is true.
            String isFinished = level.isFinished() + "";

            LinearLayout levelLayout = new LinearLayout(MyApplication.getAppContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, while the column widths below are converted from dp.
            layoutParams.bottomMargin = 10;
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            levelLayout.setLayoutParams(layoutParams);
            levelLayout.setOrientation(LinearLayout.HORIZONTAL);
            levelLayout.setBackgroundResource(R.drawable.round_game_normal_bg);


            TextView levelNameView = new TextView(MyApplication.getAppContext());
            levelNameView.setText(levelName);
            levelNameView.setGravity(Gravity.CENTER);
            levelNameView.setTextColor(Color.BLACK);

            // Both columns start at a width of 200dp. With weights 2 and 1, any extra row width
            // goes two parts to the name and one to the reward. For example, 90dp of spare width
            // gives the name 60dp and the reward 30dp.
            LinearLayout.LayoutParams levelNameLayoutParams = new LinearLayout.LayoutParams(
                    DisplayUtil.dpToPx(MyApplication.getAppContext(), 200),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            levelNameLayoutParams.weight = 2f;
            levelNameView.setLayoutParams(levelNameLayoutParams);
            levelLayout.addView(levelNameView);

            if (isFinished.equals("true")) {

                // Finished levels stack a FrameLayout: the reward text fills it and a check image
                // sits on top at the right edge.
                FrameLayout completedLayout = new FrameLayout(MyApplication.getAppContext());
                LinearLayout.LayoutParams completedLayoutParams = new LinearLayout.LayoutParams(
                        DisplayUtil.dpToPx(MyApplication.getAppContext(), 200),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                completedLayoutParams.weight = 1f;
                completedLayout.setLayoutParams(completedLayoutParams);

                TextView externalRewardView = new TextView(MyApplication.getAppContext());
                externalRewardView.setText(externalAward);
                externalRewardView.setGravity(Gravity.CENTER);
                externalRewardView.setTextColor(Color.BLACK);
                externalRewardView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                completedLayout.addView(externalRewardView);

                ImageView completedView = new ImageView(MyApplication.getAppContext());
                completedView.setImageResource(R.mipmap.mission_game_selected);
                FrameLayout.LayoutParams completedViewLayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // Pins the check image to the right side, 2px in from the edge, over the reward
                // text.
                completedViewLayoutParams.gravity = Gravity.RIGHT;
                completedViewLayoutParams.rightMargin = 2;
                completedView.setLayoutParams(completedViewLayoutParams);

                completedLayout.addView(completedView);

                levelLayout.addView(completedLayout);
                // Replaces the normal background set earlier, so finished rows stand out.
                levelLayout.setBackgroundResource(R.drawable.round_game_selected_bg);

            } else {

                // Unfinished levels put the reward text straight into the row with weight 1, and
                // no check image.
                TextView externalRewardView = new TextView(MyApplication.getAppContext());
                externalRewardView.setText(externalAward);
                externalRewardView.setGravity(Gravity.CENTER);
                externalRewardView.setTextColor(Color.BLACK);
                LinearLayout.LayoutParams externalRewardLayoutParams = new LinearLayout.LayoutParams(
                        DisplayUtil.dpToPx(MyApplication.getAppContext(), 200),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                externalRewardLayoutParams.weight = 1f;
                externalRewardView.setLayoutParams(externalRewardLayoutParams);

                levelLayout.addView(externalRewardView);
            }

            // Rows are added in list order, one for each level.
            listContainer.addView(levelLayout);
        }
    }

}
