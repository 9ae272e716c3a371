/*
 * A fragment that makes the user solve random arithmetic problems before the alarm turns off.
 * Android calls onAttach first, which takes the host activity as the InterfaceDisableAlarm
 * listener. Then onCreate loads the question count and level from AlarmPreferences, unless
 * initComplexity already set them, and loads the label strings. Then onCreateView binds the three
 * answer buttons and builds the first question. Each click reads a Boolean tag that the question
 * builder put on the button, and either moves on, disables the alarm, or sounds a tone and starts
 * the count again.
 */
package com.alvelix.testtimechooser.view.disablers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.alvelix.testtimechooser.R;
import com.alvelix.solidalarmextcore.analytics.AlarmScreen;
import com.alvelix.solidalarmextcore.analytics.AnalyticsApplication;
import com.alvelix.testtimechooser.model.AlarmPreferences;

import java.util.Random;

/**
 * Alarm disabler that asks arithmetic questions on three answer buttons. The user must answer
 * triesNumber questions (set by initComplexity) correctly in a row to turn the alarm off.
 */
public class SALMathDisablerFragment extends SherlockFragment implements View.OnClickListener {

    /**
     * Type code for this disabler; the maze disabler uses 1.
     */
    public static final int TYPE = 0;

    /**
     * Values accepted for complexity; createQuestion treats any other value as easy.
     */
    public static final int MATH_EASY = 0;
    public static final int MATH_NORMAL = 1;
    public static final int MATH_HARD = 2;

    /**
     * Bound for Random.nextInt, so easy operands and the added medium term run from 0 to 99.
     */
    private static final int NUMBERS_MAX = 100;
    /**
     * Medium factors are nextInt(7) + 3, so they run from 3 to 9.
     */
    private static final int MEDIUM_NUMBERS_MAX = 7;
    /**
     * Hard factors are nextInt(10) + 3, so they run from 3 to 12.
     */
    private static final int HARD_NUMBERS_MAX = 10;
    /**
     * complexity and triesNumber stay null until initComplexity runs. onCreate loads them from
     * preferences only while they are still null, so a caller may set them first.
     */
    private Integer complexity = null; // easy -> normal -> hard
    private Integer triesNumber = null;
    /**
     * Correct answers still needed; every wrong answer resets it to triesNumber.
     */
    private int triesLeft;
    /**
     * Filled in onCreateView; each button's tag holds true only for the correct answer.
     */
    Button[] btnAnswer = new Button[3];
    TextView txtQuestion;
    TextView txtQuestionsLeft;
    private String strQuestions;
    private String strLeft;

    private InterfaceDisableAlarm listener;

    /**
     * Created with the fragment and released in onDestroy; it plays the wrong-answer beep on the
     * alarm stream.
     */
    ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// Forces portrait so the three buttons keep the layout from fragment_math_disabler.
	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	View view = inflater.inflate(R.layout.fragment_math_disabler, container, false);
	txtQuestion = (TextView) view.findViewById(R.id.txtQuestion);
	txtQuestionsLeft = (TextView) view.findViewById(R.id.txtQuestionsLeft);
	btnAnswer[0] = (Button) view.findViewById(R.id.btnAnswer1);
	btnAnswer[0].setOnClickListener(this);
	btnAnswer[1] = (Button) view.findViewById(R.id.btnAnswer2);
	btnAnswer[1].setOnClickListener(this);
	btnAnswer[2] = (Button) view.findViewById(R.id.btnAnswer3);
	btnAnswer[2].setOnClickListener(this);
	// onCreate has already run by this point in the fragment lifecycle, so complexity is set
	// before the first question is built.
	createQuestion();
	return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	FragmentActivity activity = getActivity();
	// Skipping the preference read when initComplexity has already run lets a caller set the count
	// and level before the fragment is added.
	if (triesNumber == null || complexity == null) {
	    AlarmPreferences prefs = new AlarmPreferences(activity, AlarmPreferences.getAlarmMode());
	    initComplexity(prefs.getDisablersCount(), prefs.getDisablersComplexity());
	}
	// Loaded here because every question builder prints these around triesLeft, and onCreate runs
	// before onCreateView.
	strQuestions = getString(R.string.need_to_solve);
	strLeft = getString(R.string.excercises);
	((AnalyticsApplication) activity.getApplication()).sendScreen(AlarmScreen.FRAGMENT_DISABLE_MODE_MATH);
    }

    /**
     * Also resets triesLeft, so a call made after questions were answered starts the count from
     * the full value again.
     */
    public void initComplexity(int triesNb, int complexity) {
	triesNumber = triesNb;
	this.complexity = complexity;
	triesLeft = triesNumber;
    }

    @Override
    public void onDestroy() {
	tg.release();
	super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);

	// This makes sure that the container activity has implemented
	// the callback interface. If not, it throws an exception.
	try {
	    listener = (InterfaceDisableAlarm) activity;
	} catch (ClassCastException e) {
	    throw new ClassCastException(activity.toString() + " must implement InterfaceDisableAlarm");
	}
    }

    /**
     * Example with triesNumber 3: a correct answer leaves 2, a second leaves 1, and a third calls
     * onDisableAlarm. A wrong answer at any point sets the count back to 3 and shows a fresh
     * question.
     */
    @Override
    public void onClick(View v) {
	boolean res = (Boolean) v.getTag();
	if (res) {
	    if (triesLeft > 1) {
		triesLeft--;
		createQuestion();
	    } else
		listener.onDisableAlarm();
	} else {
	    // The beep lasts 2000 ms and does not block; the new question appears at once.
	    tg.startTone(ToneGenerator.TONE_CDMA_HIGH_PBX_S_X4, 2000);
	    triesLeft = triesNumber;
	    createQuestion();
	}
    }

    /**
     * Unboxes complexity, so it must be set before this runs; onCreate makes sure of that.
     */
    private void createQuestion() {
	switch (complexity) {
	case MATH_EASY:
	    createEasyQuestion();
	    break;
	case MATH_NORMAL:
	    createMediumQuestion();
	    break;
	case MATH_HARD:
	    createHardQuestion();
	    break;
	default:
	    createEasyQuestion();
	    break;
	}
    }

    /**
     * Builds "a + b = ?" or "a - b = ?" with a and b in 0..99, so the answer lies between -99 and
     * 198.
     */
    private void createEasyQuestion() {
	txtQuestionsLeft.setText(strQuestions + " " + String.valueOf(triesLeft) + " " + strLeft);
	StringBuilder question = new StringBuilder();
	int answer;
	Random rnd = new Random();
	int number1 = rnd.nextInt(NUMBERS_MAX);
	int number2 = rnd.nextInt(NUMBERS_MAX);
	question.append(number1).append(' ');
	if (rnd.nextInt(2) == 0) {
	    answer = number1 + number2;
	    question.append("+ ").append(number2).append(" = ?");
	} else {
	    answer = number1 - number2;
	    question.append("- ").append(number2).append(" = ?");
	}
	txtQuestion.setText(question);
	int i;
	// The index of the button that gets the true answer; the other two get nearby wrong values.
	int btnAns = rnd.nextInt(3);
	int fakeAnswer;
	for (i = 0; i < 3; i++) {
	    if (btnAns == i) {
		btnAnswer[i].setText(String.valueOf(answer));
		btnAnswer[i].setTag(true);
	    } else {
		// Draws from answer-5 to answer+4 and redraws while it hits the answer. For example, with
		// answer 40 a fake lies between 35 and 44 but is never 40.
		fakeAnswer = rnd.nextInt(10) + answer - 5;
		while (fakeAnswer == answer)
		    fakeAnswer = rnd.nextInt(10) + answer - 5;
		btnAnswer[i].setText(String.valueOf(fakeAnswer));
		btnAnswer[i].setTag(false);
	    }
	}
    }

    /**
     * Builds "a*b + c = ?" or "a*b - c = ?". For example, 4*7 + 15 gives 43. The product comes
     * first because multiplication binds tighter.
     */
    private void createMediumQuestion() {
	txtQuestionsLeft.setText(strQuestions + " " + String.valueOf(triesLeft) + " " + strLeft);
	StringBuilder question = new StringBuilder();
	int answer;
	Random rnd = new Random();
	int number1 = rnd.nextInt(MEDIUM_NUMBERS_MAX) + 3;
	int number2 = rnd.nextInt(MEDIUM_NUMBERS_MAX) + 3;
	int number3 = rnd.nextInt(NUMBERS_MAX);
	question.append(number1).append('*').append(number2).append(" ");
	if (rnd.nextInt(2) == 0) {
	    answer = number1 * number2 + number3;
	    question.append("+ ").append(number3).append(" = ?");
	} else {
	    answer = number1 * number2 - number3;
	    question.append("- ").append(number3).append(" = ?");
	}
	txtQuestion.setText(question);
	int i;
	int btnAns = rnd.nextInt(3);
	int fakeAnswer;
	for (i = 0; i < 3; i++) {
	    if (btnAns == i) {
		btnAnswer[i].setText(String.valueOf(answer));
		btnAnswer[i].setTag(true);
	    } else {
		// The first draw covers answer-5 to answer+4; a redraw after hitting the answer covers
		// answer-5 to answer+14.
		fakeAnswer = rnd.nextInt(10) + answer - 5;
		while (fakeAnswer == answer)
		    fakeAnswer = rnd.nextInt(20) + answer - 5;
		btnAnswer[i].setText(String.valueOf(fakeAnswer));
		btnAnswer[i].setTag(false);
	    }
	}
    }

    /**
     * Builds "a*b + c*d = ?" or its difference with all four factors in 3..12. For example, 5*6 -
     * 7*8 gives -26.
     */
    private void createHardQuestion() {
	txtQuestionsLeft.setText(strQuestions + " " + String.valueOf(triesLeft) + " " + strLeft);
	StringBuilder question = new StringBuilder();
	int answer;
	Random rnd = new Random();
	int number1 = rnd.nextInt(HARD_NUMBERS_MAX) + 3;
	int number2 = rnd.nextInt(HARD_NUMBERS_MAX) + 3;
	int number3 = rnd.nextInt(HARD_NUMBERS_MAX) + 3;
	int number4 = rnd.nextInt(HARD_NUMBERS_MAX) + 3;
	question.append(number1).append('*').append(number2).append(" ");
	if (rnd.nextInt(2) == 0) {
	    answer = number1 * number2 + number3 * number4;
	    question.append("+ ").append(number3).append('*').append(number4).append(" = ?");
	} else {
	    answer = number1 * number2 - number3 * number4;
	    question.append("- ").append(number3).append('*').append(number4).append(" = ?");
	}
	txtQuestion.setText(question);
	int i;
	int btnAns = rnd.nextInt(3);
	int fakeAnswer;
	for (i = 0; i < 3; i++) {
	    if (btnAns == i) {
		btnAnswer[i].setText(String.valueOf(answer));
		btnAnswer[i].setTag(true);
	    } else {
		// Same scheme as the medium builder: one draw of width 10, then retries of width 20 until
		// the value differs from the answer.
		fakeAnswer = rnd.nextInt(10) + answer - 5;
		while (fakeAnswer == answer)
		    fakeAnswer = rnd.nextInt(20) + answer - 5;
		btnAnswer[i].setText(String.valueOf(fakeAnswer));
		btnAnswer[i].setTag(false);
	    }
	}
    }
}
