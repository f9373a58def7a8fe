/*
 * Builds a survey form from the mission's crowd data and custom questions, collects an answer for
 * each row through dialogs, and sends the answers to the server. setMissionData() must run before
 * onCreateView(), because rebuild() reads crowdData and questions to add an intro text, then one
 * tappable answer row per item, into container, counting the rows in itemCount. Each row's tag is
 * a DirectionalCrowdData whose id keys the answer; the dialog handlers add that id to answeredIds
 * and store the picked values in optionSelections. submit() first folds in the static dateAnswers
 * and refuses to send while answeredIds is smaller than itemCount. Otherwise it posts
 * optionSelections and reports success or error through MissionDetailActivity.instance.
 */
package com.fenlemex.funmoney.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.activity.MissionActivity;
import com.fenlemex.funmoney.activity.MissionDetailActivity;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.CustomQuestion;
import com.fenlemex.funmoney.bean.DirectionalCrowdData;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.MissionDetail;
import com.fenlemex.funmoney.bean.MissionEffectsDetail;
import com.fenlemex.funmoney.util.DateTimePickerDialog;
import com.fenlemex.funmoney.util.DateUtils;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.DialogUtil;
import com.fenlemex.funmoney.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * 调查任务fragment界面
 */
public class Mission_InvestigateFragment extends Fragment {

	/**
	 * Static, so every instance of this fragment shares it. onCreate() empties it, so a date picked
	 * in an earlier survey screen does not count here. submit() moves its keys into answeredIds and
	 * then empties it, so each key counts toward one submit only.
	 */
	public static HashMap<String, String> dateAnswers = new HashMap<String, String>();
	private View rootView;
	private LinearLayout container;
	private Button submitButton;
	/**
	 * Number of answer rows the form requires; set by rebuild() and its helpers, and compared with
	 * answeredIds.size() in submit().
	 */
	private int itemCount;
	/**
	 * The list of the most recently shown multi-choice dialog; its confirm handler reads the
	 * checked positions from here.
	 */
	private ListView listView;
	/**
	 * The ids of the items answered so far, each once however often it is answered. submit()
	 * compares this size with itemCount.
	 */
	private LinkedHashSet<String> answeredIds = new LinkedHashSet<String>();
	private MissionDetail missionDetail;
	private MissionEffectsDetail effectsDetail;
	/**
	 * crowdData and questions are copied from the effects detail by setMissionData() and read only
	 * when rebuild() adds the rows.
	 */
	private List<DirectionalCrowdData> crowdData;
	private List<CustomQuestion> questions;
	StringBuffer pendingBuffer = new StringBuffer();
	StringBuffer tempBuffer = new StringBuffer();

	/**
	 * Row ids and picked values, appended by the dialog handlers; before a choice dialog opens,
	 * the row's id and its option ids are removed from them. submit() sends optionSelections, not
	 * these lists.
	 */
	private List<String> selectedIds = new ArrayList<String>();
	private List<String> selectedValues = new ArrayList<String>();
	/**
	 * Row id mapped to the chosen values, each stored as both key and value; this is the map
	 * submit() sends. A text answer "abc" on row "key7" is stored as {"key7": {"abc": "abc"}}.
	 */
	private HashMap<String, HashMap<String, String>> optionSelections = new HashMap<String, HashMap<String, String>>();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dateAnswers.clear();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = View.inflate(MyApplication.getAppContext(), R.layout.fragment_investigate, null);

		// bindViews() must run first, since rebuild() adds its views to container and
		// setupSubmit() needs submitButton.
		bindViews();
		rebuild();
		setupSubmit();

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 初始化各控件；
	 */
	private void bindViews() {
		container = (LinearLayout) rootView.findViewById(R.id.ll_main);
		submitButton = (Button) rootView.findViewById(R.id.btn_submit);
	}

	private void rebuild() {
		// Resetting the count and removing old views lets rebuild() run again without counting or
		// showing any item twice.
		itemCount = 0;
		if (container != null) {
			container.removeAllViews();
		}

		addCrowdData();
		addQuestions();
	}

	private void setupSubmit() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Only stores references; the rows are built from them later in onCreateView(), so this must
	 * be called before the view is created for them to show.
	 */
	public void setMissionData(MissionDetail mDetail, MissionEffectsDetail detail) {
		this.missionDetail = mDetail;
		this.effectsDetail = detail;
		this.crowdData = detail.getDirectionalCrowdData();
		this.questions = detail.getCustomQuestion();
	}

	private void addCrowdData() {
		if (this.crowdData != null) {
			// Every crowd item counts toward the required total, and each adds an intro followed
			// by one answer row.
			itemCount += crowdData.size();
			for (DirectionalCrowdData crowd : crowdData) {
                // add intro text
                String intro = crowd.getIntro();
	            addIntroText(intro);

                //add content
				addCrowdItem(crowd);
			}
		}
	}

	public void addQuestions() {
		if (this.questions != null) {
			// Only questions that get an answer row count toward the total submit() requires;
			// addCustomAnswer counts them.
			for (CustomQuestion question : questions) {
                // add intro text
				String content = question.getContent();
				// A question without content adds no intro and no row and is not counted. For
				// example, two crowd items plus three questions, one blank and two with answers,
				// give itemCount 4.
				if (content == null || content.equals("")) {
					continue;
				}
				addIntroText(content);

                //add content
				addCustomAnswer(question.custom_answer , question.getType());
			}
		}
	}

	/**
	 * Adds a title line above the next answer row; submit() later reads this text back to name a
	 * missing answer.
	 */
	public void addIntroText(String content) {
		TextView introText = new TextView(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.leftMargin = 15;
		lp.topMargin = 25;
		lp.bottomMargin = 5;
		introText.setLayoutParams(lp);
		introText.setTextColor(Color.rgb(88, 89, 91));
		introText.setTextSize(20);
		introText.setText(content);

		container.addView(introText);
	}

	/**
	 * The row's tag is the crowd item itself, so its getId() is the key under which the answer is
	 * recorded and checked.
	 */
	public void addCrowdItem(final DirectionalCrowdData crowd) {
		final TextView answerView = new TextView(getActivity());
		answerView.setText(StringUtils.getResString(R.string.mission_selected));
		answerView.setTag(crowd);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		answerView.setLayoutParams(lp);
		answerView.setPadding(20, 20, 0, 20);
		answerView.setTextColor(Color.BLACK);
		answerView.setTextSize(18);
		answerView.setBackgroundColor(Color.rgb(253, 212, 124));

		answerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String type = crowd.getType();
				// A "text" crowd item opens the text dialog, which shows a date picker instead
				// when the item has no options; any other type opens the single-choice list.
				if (type.equals("text")) {
					showInputDialog(answerView);
				} else {
					showSingleChoiceDialog(answerView);
				}
			}
		});

		container.addView(answerView);
	}

	/**
	 * Adds a row for one custom question, wrapping its answers in a DirectionalCrowdData so the
	 * same dialogs and the same tag check in submit() serve both kinds of item. A null or empty
	 * answer list adds no row and leaves itemCount unchanged.
	 */
	public void addCustomAnswer(List<CustomQuestion.Custom_answer> custom_answers, String type) {
		if (custom_answers == null || custom_answers.size() == 0) {
			return;
		}
		itemCount++;

		final TextView answerView = new TextView(getActivity());
		answerView.setText(StringUtils.getResString(R.string.mission_selected));
		answerView.setTag(custom_answers);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		answerView.setLayoutParams(lp);
		answerView.setPadding(20, 20, 0, 20);
		answerView.setTextColor(Color.BLACK);
		answerView.setTextSize(18);
		answerView.setBackgroundColor(Color.rgb(253, 212, 124));

		final DirectionalCrowdData crowdData = new DirectionalCrowdData();
		crowdData.data = new LinkedList<DirectionalCrowdData.Data>();
		crowdData.setType(type);
		for (CustomQuestion.Custom_answer ans : custom_answers) {
			// Runs on every pass, so the row id ends up as "key" plus the question id of the last
			// answer; each answer becomes one option with its own id and text.
			crowdData.setId("key" + ans.getQuestionId());
			DirectionalCrowdData.Data data = crowdData.new Data();
			data.setId(ans.getId());
			data.setText(ans.getContent());
			crowdData.data.add(data);
		}

		// This replaces the list tag set above; the dialogs and submit() cast the tag to
		// DirectionalCrowdData.
		answerView.setTag(crowdData);
		answerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String type = crowdData.getType();
				// "radio" gives a single-choice list, "tree" a multi-choice list, and any other
				// type the text dialog. This row always has at least one option, so the text
				// dialog here shows the text field, never the date picker.
				if (type.equals("radio")) {
					showSingleChoiceDialog(answerView);
				} else if (type.equals("tree")) {
					showMultiChoiceDialog(answerView);
				} else {
					showInputDialog(answerView);
				}
			}
		});

		container.addView(answerView);
	}

	/**
	 * Asks for a free-text answer for the row in sender. When the row has no options, it instead
	 * hands the row and its id to a DateTimePickerDialog seeded with DateUtils.formatNow(); that
	 * branch records nothing in this class.
	 */
	private void showInputDialog(TextView sender) {
		if (sender == null) {
			return;
		}

		final TextView finalSender = sender;

		DirectionalCrowdData data = (DirectionalCrowdData) sender.getTag();
		if (data == null) {
			return;
		}

		final String id = data.getId();
		List<DirectionalCrowdData.Data> dataList = data.data;

		if (dataList == null || dataList.isEmpty()) {
			// no options: let the user pick a date
			String date = DateUtils.formatNow();
			new DateTimePickerDialog(getActivity(), date).showTextDialog(finalSender, id);
			return;
		}

		final EditText textEditText = new EditText(getActivity());

		new android.support.v7.app.AlertDialog.Builder(getActivity()).
			setTitle(StringUtils.getResString(R.string.mission_input)).setIcon(android.R.drawable.ic_dialog_info).setView(textEditText)
			.setPositiveButton(StringUtils.getResString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String input = textEditText.getText().toString();

					// Only confirming records an answer; cancelling leaves earlier answers as they
					// were. answeredIds is a set, so answering again does not raise its size.
					answeredIds.add(id);
					selectedIds.add(id);
					selectedValues.add(input);
					HashMap<String, String> value = new HashMap<String, String>();
					value.put(input, input);
					// put() replaces any earlier map for this id, so only the latest text is sent.
					optionSelections.put(id, value);
					finalSender.setText(input);

					finalSender.setBackgroundColor(Color.rgb(242, 242, 242));
					dialog.dismiss();

				}
			}).setNegativeButton(StringUtils.getResString(R.string.cancel), null).show();
	}

	/**
	 * Shows the row's options as a single-choice list; tapping one records it at once.
	 */
	public void showSingleChoiceDialog(TextView sender) {
		if (sender == null) {
			return;
		}

		final TextView finalSender = sender;
		DirectionalCrowdData data = (DirectionalCrowdData) sender.getTag();
		if (data == null) {
			return;
		}

		final String id = data.getId();
		// These removals run before the dialog shows, so they take effect even when the user
		// cancels.
		for (Iterator<String> iterator = selectedIds.iterator(); iterator.hasNext(); ) {
			if (iterator.next().equals(id)) {
				iterator.remove();
			}
		}

		List<DirectionalCrowdData.Data> dataList = data.data;
		if (dataList == null) {
			return;
		}

		// items and itemIds are parallel arrays, so the tapped position indexes both the label
		// shown and the id stored.
		final String[] items = new String[dataList.size()];
		final String[] itemIds = new String[dataList.size()];
		for (int i = 0; i < dataList.size(); i++) {
			DirectionalCrowdData.Data option = dataList.get(i);
			items[i] = option.getText();
			itemIds[i] = option.getId();

			for (Iterator<String> iterator = selectedValues.iterator(); iterator.hasNext(); ) {
				if (iterator.next().equals(option.getId())) {
					iterator.remove();
				}
			}
		}

		// Position 0 is shown checked but is not recorded until tapped; there is no confirm
		// button, and the tap itself records the choice and dismisses.
		new android.support.v7.app.AlertDialog.Builder(getActivity()).
			setTitle(StringUtils.getResString(R.string.mission_selected)).setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				answeredIds.add(id);
				selectedIds.add(id);
				selectedValues.add(itemIds[whichButton]);

				if (optionSelections.get(id) == null) {
					HashMap<String, String> value = new HashMap<String, String>();
					value.put(itemIds[whichButton], itemIds[whichButton]);
					optionSelections.put(id, value);
				} else {
					// Clearing first keeps exactly one value for a single-choice row, even after
					// the pick is changed.
					optionSelections.get(id).clear();
					optionSelections.get(id).put(itemIds[whichButton], itemIds[whichButton]);
				}

				finalSender.setText(items[whichButton]);

				finalSender.setBackgroundColor(Color.rgb(242, 242, 242));
				dialog.dismiss();

			}

		}).setNegativeButton(StringUtils.getResString(R.string.cancel), null).show();

	}

	/**
	 * Shows the row's options with checkboxes and records the checked ones when the user confirms.
	 */
	public void showMultiChoiceDialog(TextView sender) {
		if (sender == null) {
			return;
		}

		final TextView finalSender = sender;
		DirectionalCrowdData data = (DirectionalCrowdData) sender.getTag();
		if (data == null) {
			return;
		}

		final String id = data.getId();
		for (Iterator<String> iterator = selectedIds.iterator(); iterator.hasNext(); ) {
			if (iterator.next().equals(id)) {
				iterator.remove();
			}
		}

		List<DirectionalCrowdData.Data> dataList = data.data;
		if (dataList == null) {
			return;
		}

		final String[] items = new String[dataList.size()];
		final String[] itemIds = new String[dataList.size()];
		for (int i = 0; i < dataList.size(); i++) {
			DirectionalCrowdData.Data option = dataList.get(i);
			items[i] = option.getText();
			itemIds[i] = option.getId();

			for (Iterator<String> iterator = selectedValues.iterator(); iterator.hasNext(); ) {
				if (iterator.next().equals(option.getId())) {
					iterator.remove();
				}
			}
		}

		// Null checked flags open every box unchecked, so the dialog does not show earlier picks.
		// The null listener leaves checking to the list, and the confirm handler reads the result
		// through listView.
		listView = new AlertDialog.Builder(getActivity())
			.setTitle(StringUtils.getResString(R.string.mission_selected))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMultiChoiceItems(items, null, null)
			.setPositiveButton(StringUtils.getResString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String result = "";

						// Checked items are added to the row's map and unchecked ones removed, so
						// after confirming the map holds exactly this dialog's checked set.
						for (int i = 0; i < items.length; i++) {
							boolean checked = listView.getCheckedItemPositions().get(i);
							if (checked) {

								answeredIds.add(id);
								selectedIds.add(id);
								selectedValues.add(itemIds[i]);
								if (optionSelections.get(id) == null) {
									HashMap<String, String> value = new HashMap<String, String>();
									value.put(itemIds[i], itemIds[i]);
									optionSelections.put(id, value);
								} else {
									optionSelections.get(id).put(itemIds[i], itemIds[i]);
								}

								result += items[i] + ",";

							} else if (optionSelections.get(id) != null) {
								optionSelections.get(id).remove(itemIds[i]);
							}
						}

						// Drops the trailing comma: checking "A" and "B" builds "A,B," and shows
						// "A,B". With nothing checked, the row text is emptied and answeredIds is
						// left as it was.
						if (result.length() > 0) {
							result = result.substring(0, result.length() - 1);
						}
						finalSender.setText(result);

						finalSender.setBackgroundColor(Color.rgb(242, 242, 242));
						dialog.dismiss();

					}
				}
			).setNegativeButton(StringUtils.getResString(R.string.cancel), null).show().getListView();

	}

	/**
	 * Sends the answers once every required row is answered; otherwise it shows which one is
	 * missing and returns without calling the server.
	 */
	public void submit() {
		if (dateAnswers.size() > 0) {
			for (String k : dateAnswers.keySet()) {
				answeredIds.add(k);

				String v = dateAnswers.get(k);
				// Turns a date written as Y年M月D日 into Y-M-D before it is stored like any other
				// answer.
				v = v.replace("年", "-").replace("月", "-").replace("日", "");
				HashMap<String, String> value = new HashMap<String, String>();
				value.put(v, v);
				optionSelections.put(k, value);
			}
			dateAnswers.clear();
		}

		if (pendingBuffer != null) {
			// The message names the intro shown just above the first answer row whose item is
			// not answered yet.
			if (answeredIds.size() < itemCount) {
				String unanswered = "";
				// Starts at 1 because each answer row is added right after its intro, so child i-1
				// of a row is that intro and child 0 is never a row.
				for (int i = 1; i < container.getChildCount(); i++) {
					Object tag = container.getChildAt(i).getTag();
					if (tag instanceof DirectionalCrowdData && !answeredIds.contains(((DirectionalCrowdData) tag).getId())) {
						unanswered = ((TextView) container.getChildAt(i - 1)).getText().toString();
						break;
					}
				}
				// point the user to the first unanswered question
				DialogUtil.showMessageDialog(
					MissionDetailActivity.instance,
					StringUtils.getResString(R.string.mission_selected) + ":" + unanswered,
					StringUtils.getResString(R.string.known),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							DialogUtil.dismissDialog();
						}
					});
				return;
			}

		}

		// The wait dialog is dismissed in both callbacks; success hands control back to the detail
		// activity through onRewardReturned().
		DialogUtil.showWaitDialog(MissionDetailActivity.instance);
		ApiService.getInstance(MyApplication.getAppContext()).submitQuestionAnswers(missionDetail, effectsDetail,
			optionSelections,
			new ResultCallback() {
				@Override
				public void onSuccess(Object obj) {
					DialogUtil.dismissDialog();
					MissionDetailActivity.instance.onRewardReturned();
				}

				@Override
				public void onError(Object obj) {
					DialogUtil.dismissDialog();
					final ErrorMessage error = (ErrorMessage) obj;
					// The error text is mapped through getNoticeField before display; only error
					// code 2 also closes the mission screens when the dialog is dismissed.
					final String msg = StringUtils.getNoticeField(Mission_InvestigateFragment.this.getActivity(), error.getMessage());
					DialogManager.showMessageDialog(
						MissionDetailActivity.instance,
						msg,
						StringUtils.getResString(R.string.confirm),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								DialogManager.dismissDialog();

								// close mission screens
								if (error.getCode() == 2) {
									// Each screen is reached through its static instance, which is
									// checked for null before finish().
									if (MissionDetailActivity.instance != null) {
										MissionDetailActivity.instance.finish();
									}

									if (MissionActivity.instance != null) {
										MissionActivity.instance.finish();
									}
								}
							}
						});
				}
			});
	}

}
