package com.selrarex.gui;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * A text field holding a Double. Its text is parsed with a DecimalFormat, which reads an upper-case
 * exponent (1.5E3); an empty text commits to null. Values from 0.001 to 1e6 are shown plainly,
 * others in scientific notation.
 */
public class NumberFormatterTextField extends JFormattedTextField {

    private static final DecimalFormatSymbols SYMBOLS = new DecimalFormatSymbols(Locale.US);

    public NumberFormatterTextField(Number value) {
        super(new DefaultFormatterFactory(new DoubleFormatter()));
        setValue(value == null ? null : Double.valueOf(value.doubleValue()));
    }

    private static class DoubleFormatter extends NumberFormatter {

        DoubleFormatter() {
            super(new DecimalFormat("0.##########", SYMBOLS));
            setValueClass(Double.class);
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            if (text == null || text.trim().length() == 0) {
                return null;
            }
            return super.stringToValue(text.trim());
        }

        @Override
        public String valueToString(Object value) throws ParseException {
            if (!(value instanceof Number)) {
                return super.valueToString(value);
            }
            double d = ((Number) value).doubleValue();
            double abs = Math.abs(d);
            if (d == 0 || (abs >= 1e-3 && abs < 1e6) || Double.isNaN(d) || Double.isInfinite(d)) {
                return super.valueToString(value);
            }
            return new DecimalFormat("0.##########E0", SYMBOLS).format(d);
        }
    }
}
