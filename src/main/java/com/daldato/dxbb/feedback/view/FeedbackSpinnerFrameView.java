/*
 * Two buttons that let the user choose an age and a gender, each opening a single-choice
 * PickerDialog built with DialogBuilder. The chosen values live in the age and gender fields. save
 * copies them to FeedbackPrefs, restore reads them back through the validating setters, and reset
 * clears both the fields and the stored preferences. The choice lists are built in
 * onFinishInflate, so the dialogs and setters depend on the view being inflated first.
 */
package com.daldato.dxbb.feedback.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.daldato.dxbb.dialog.DialogBuilder;
import com.daldato.dxbb.dialog.PickerDialog;
import com.daldato.dxbb.feedback.FeedbackPrefs;
import com.daldato.dxbb.feedback.ResArray;
import com.daldato.dxbb.feedback.ResId;
import com.daldato.dxbb.feedback.ResString;

public class FeedbackSpinnerFrameView extends LinearLayout implements View.OnClickListener {

    private Button ageSpinner;
    private Button genderSpinner;

    private String age;
    // 1: male, -1: female, 0: not set
    private int gender = 0;

    /**
     * Age labels "10" to "99"; each label's index is its age minus 10.
     */
    String[] ages;
    private String[] genders;

    /******** Constructor ********/
    public FeedbackSpinnerFrameView(Context context) {
        super(context);
    }

    public FeedbackSpinnerFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /******** Override ********/
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initData();

        //findView
        ageSpinner = (Button)findViewById(ResId.age_spinner);
        ageSpinner.setOnClickListener(this);
        genderSpinner = (Button)findViewById(ResId.gender_spinner);
        genderSpinner.setOnClickListener(this);
    }

    private void initData() {
        // 90 slots hold the ages 10 through 99, with the loop filling index i - 10.
        ages = new String[90];
        for (int i = 10; i < 100; i++) {
            ages[i - 10] = String.valueOf(i);
        }
        genders = getResources().getStringArray(ResArray.feedback_gender_array);
    }

    public void onClick(View v) {
        int id = v.getId();

        if (id == ResId.age_spinner) {
            getAgeDialog().show();
        } else if (id == ResId.gender_spinner) {
            getGenderDialog().show();
        }
    }

    PickerDialog getAgeDialog() {
        int selected = -1;
        if (!TextUtils.isEmpty(age)) {
            // Turns the stored age back into a list index; for example, "25" becomes 15. When no
            // age is stored, -1 is passed as the selection.
            selected = Integer.parseInt(age) - 10;
        }

        return new DialogBuilder(getContext()).setTitle(ResString.feedback_age_spinner).
                setSingleChoiceItems(ages, selected, new AgeSelectListener(this)).
                create();
    }

    PickerDialog getGenderDialog() {
        // Maps gender onto the list: 1 gives index 0, -1 gives index 1, and 0 gives -1. This reads
        // the gender array as male first and female second.
        int selected = 1;
        if (gender == 1) {
            selected = 0;
        } else if (gender != -1) {
            selected = -1;
        }

        return new DialogBuilder(getContext()).setTitle(ResString.feedback_gender_spinner).
                setSingleChoiceItems(genders, selected, new GenderSelectListener(this)).
                create();
    }

    public String getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public void setAge(String age) {
        // Ignores empty and non-digit input, then accepts only values from 11 to 99. Rejected
        // input leaves both the field and the button text unchanged: "25" is stored, while "abc"
        // and "100" are dropped.
        if (TextUtils.isEmpty(age) || !TextUtils.isDigitsOnly(age)) {
            return;
        }

        int ageValue = Integer.parseInt(age);
        if (ageValue <= 10 || ageValue >= 100) {
            return;
        }

        this.age = age;
        ageSpinner.setText(this.age);
    }

    public void setGender(int gender) {
        // Only 1 and -1 are applied; 0 or any other value leaves the current gender and label as
        // they were. So a restore with an unset stored gender keeps the current choice.
        if (gender == 1) {
            this.gender = 1;
            genderSpinner.setText(this.getResources().getString(ResString.feedback_gender_male));
        } else if (gender == -1) {
            this.gender = -1;
            genderSpinner.setText(this.getResources().getString(ResString.feedback_gender_female));
        }
    }

    /******** Public ********/

    /**
     * Reset age and gender
     */
    public void reset() {
        // The stored preferences are cleared as well, so a later restore finds no age and a gender
        // of 0.
        age = null;
        gender = 0;

        FeedbackPrefs.setAge(null);
        FeedbackPrefs.setGender(0);
    }

    public void save() {
        // Writes whatever is held now, including a null age or a gender of 0.
        FeedbackPrefs.setAge(age);
        FeedbackPrefs.setGender(gender);
    }

    public void restore() {
        setAge(FeedbackPrefs.getAge());
        setGender(FeedbackPrefs.getGender());
    }
}
