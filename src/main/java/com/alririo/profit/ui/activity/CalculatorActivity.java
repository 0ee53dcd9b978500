/*
 * Simple calculator that works left to right without operator precedence. Each operator button
 * first applies the pending operation to the accumulator and then becomes the pending one, so 2 +
 * 3 × 4 = shows 20. The display text is the current operand and is parsed back by value(), so each
 * path that writes it keeps it a valid number.
 */
package com.alririo.profit.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alririo.profit.R;

/**
 * A pocket calculator for the amount of a transaction. OK returns the shown value as the double
 * extra "calculator_result".
 */
public class CalculatorActivity extends BaseActivity implements View.OnClickListener {

    public static final String RESULT = "calculator_result";

    /**
     * Each id here gets this activity as its click listener, and onClick tells the buttons apart
     * by id.
     */
    private static final int[] BUTTONS = {R.id.btCalc0, R.id.btCalc1, R.id.btCalc2, R.id.btCalc3,
            R.id.btCalc4, R.id.btCalc5, R.id.btCalc6, R.id.btCalc7, R.id.btCalc8, R.id.btCalc9,
            R.id.btCalcDot, R.id.btCalcPlus, R.id.btCalcMinus, R.id.btCalcMultiply,
            R.id.btCalcDivide, R.id.btCalcEquals, R.id.btCalcClear, R.id.btCalcOk};

    TextView tvDisplay;
    double accumulator = 0;
    /** Pending operation: the id of its button, or 0. */
    int operation = 0;
    /** The next digit starts a new number. */
    boolean newNumber = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvDisplay = findViewById(R.id.tvCalculatorDisplay);
        tvDisplay.setText("0");
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    double value() {
        return Double.parseDouble(tvDisplay.getText().toString());
    }

    /**
     * Drops a trailing ".0", so 5.0 shows as 5 while 2.5 stays. 1.0E10 keeps its exponent form,
     * which parseDouble still reads.
     */
    void show(double value) {
        String text = Double.toString(value);
        tvDisplay.setText(text.endsWith(".0") ? text.substring(0, text.length() - 2) : text);
    }

    /** Applies the pending operation to the accumulator and the shown number. */
    void calculate() {
        double value = value();
        switch (operation) {
            case R.id.btCalcPlus: accumulator += value; break;
            case R.id.btCalcMinus: accumulator -= value; break;
            case R.id.btCalcMultiply: accumulator *= value; break;
            // Dividing by zero gives Infinity (or NaN for 0/0), which is shown as that text and
            // parsed back by value().
            case R.id.btCalcDivide: accumulator /= value; break;
            // With no pending operation, the shown number simply becomes the accumulator.
            default: accumulator = value;
        }
        operation = 0;
        show(accumulator);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btCalcPlus:
            case R.id.btCalcMinus:
            case R.id.btCalcMultiply:
            case R.id.btCalcDivide:
                // An operator pressed straight after another replaces it without calculating, so 5
                // + × 2 = gives 10.
                if (!newNumber) calculate();
                operation = id;
                newNumber = true;
                break;
            case R.id.btCalcEquals:
                calculate();
                newNumber = true;
                break;
            case R.id.btCalcClear:
                accumulator = 0;
                operation = 0;
                tvDisplay.setText("0");
                newNumber = true;
                break;
            case R.id.btCalcOk:
                calculate();
                Intent result = new Intent();
                result.putExtra(RESULT, accumulator);
                setResult(RESULT_OK, result);
                finish();
                break;
            case R.id.btCalcDot:
                // A dot that starts a new number shows "0.", a second dot in the same number is
                // ignored, and parseDouble reads "0." as zero.
                if (newNumber) tvDisplay.setText("0");
                if (!tvDisplay.getText().toString().contains(".")) tvDisplay.append(".");
                newNumber = false;
                break;
            default:
                // Only the digit buttons reach this branch, and their label text is the digit to
                // add.
                String digit = ((Button) view).getText().toString();
                // A lone 0 is replaced rather than extended, so pressing 0 then 7 shows 7, not 07.
                if (newNumber || tvDisplay.getText().toString().equals("0")) {
                    tvDisplay.setText(digit);
                } else {
                    tvDisplay.append(digit);
                }
                newNumber = false;
        }
    }
}
