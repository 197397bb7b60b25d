/*
 * Evaluates typed arithmetic such as "2*(3+4)" into a double in one left-to-right pass. Characters
 * that are not operators, brackets or spaces gather in a buffer, and setEvaluate moves the
 * buffered number into the current Evaluate step as its left or right operand. Operators chain
 * with no precedence: each new operator folds the current step into its left operand. '(' pushes
 * the current step onto a stack and starts a fresh one, and ')' pops it back.
 */
package org.wellevia.swingext.mask;

import java.text.ParseException;
import java.util.Stack;

import org.wellevia.util.StringHelper;

/**
 * parses and evaluates simple arithmetic calculations with brackets
 * 
 */
public class CalculateParser {

    public CalculateParser() {
    }

    /**
     * checks whether the text only contains digits, operations, brackets and spaces
     */
    public boolean isCalculation(String txt) {
	if (StringHelper.isEmpty(txt))
	    return false;

	for (int i = 0; i < txt.length(); i++) {
	    char c = txt.charAt(i);
	    // Anything other than digits, spaces, brackets and + - * / fails, so "1.5+2" is not
	    // reported as a calculation.
	    if (c != ' ' && c != '(' && c != ')' && !isOperation(c)) {
		if (!Character.isDigit(c))
		    return false;
	    }
	}

	return true;
    }

    public String parse(String txt) throws ParseException {
	double d = parsedouble(txt);
	return String.valueOf(d);
    }

    public double parsedouble(String txt) throws ParseException {
	if (StringHelper.isEmpty(txt))
	    throw new ParseException("Cannot parse an empty String", 0);

	Stack stack = new Stack();

	Evaluate e = new Evaluate();

	StringBuffer sb = new StringBuffer();
	// 0x00 means nothing has been seen yet. A leading '-' is therefore accepted, and "-5" gives
	// 0-5 = -5 because left defaults to 0.0.
	char lastChar = 0x00;
	for (int i = 0; i < txt.length(); i++) {
	    try {
		char c = txt.charAt(i);
		switch (c) {
		case '+':
		case '-':
		case '*':
		case '/':
		    // Rejects two operators in a row, such as "3+-2".
		    if (isOperation(lastChar))
			throw new ParseException("Not a valid calculation",
				i - 1);

		    // The operand before the operator completes the step so far, whose value then
		    // becomes the left operand of the next one.
		    setEvaluate(e, sb);
		    // "2+3*4": at '*' the step 2+3 folds to left 5, and the end gives 5*4 = 20.
		    if (e.operation != 0x00)
			e.left = e.getValue();
		    e.operation = c;
		    break;
		case '(':
		    // '(' must start the text or follow an operator or '(' so "2(3)" fails.
		    if (i > 0 && !isOperation(lastChar) && lastChar != '(') {
			throw new ParseException(
				"Brackets not usable for calculation", i - 1);
		    }
		    setEvaluate(e, sb);

		    stack.push(e);
		    e = new Evaluate();
		    break;
		case ')':
		    if (isOperation(lastChar) || lastChar == '(' || i == 0)
			throw new ParseException(
				"Brackets not usable for calculation", (i == 0) ? i
					: i - 1);
		    if (stack.isEmpty())
			throw new ParseException(
				"Brackets not usable for calculation", i);
		    setEvaluate(e, sb);
		    Evaluate alt = (Evaluate) stack.pop();
		    // In "(3+4)*2" the outer step has no operator yet, so 7 becomes its left operand.
		    if (alt.operation == 0x00)
			alt.left = e.getValue();
		    else
			alt.right = e.getValue();

		    e = alt;
		    break;
		case ' ':
		    break;
		default:
		    sb.append(c);
		}
		if (c != ' ')
		    lastChar = c;
	    } catch (NumberFormatException nfex) {
		// For "1x+2", at '+' i=2 and the buffer "1x" has length 2, so the offset is 0.
		throw new ParseException("Cannot parse information:"
			+ sb.toString(), i - sb.length());
	    }
	}

	if (!stack.isEmpty())
	    throw new ParseException("Cannot close brackets", txt.length() - 1);

	try {
	    setEvaluate(e, sb);
	} catch (NumberFormatException nfex) {
	    throw new ParseException("Cannot parse information:"
		    + sb.toString(), txt.length() - sb.length());

	}

	double d = e.getValue();
	// "1/0" gives Infinity and "0/0" gives NaN; both are rejected.
	if (Double.isNaN(d) || Double.isInfinite(d))
	    throw new ParseException("Calculation does not return a valid number", 0);

	return d;
    }

    public Double parseDouble(String txt) throws ParseException {
	return parsedouble(txt);
    }

    /**
     * An empty buffer leaves the step unchanged. Otherwise the number fills right if an operator
     * is set, or left if not, and the buffer is cleared.
     */
    private final void setEvaluate(Evaluate e, StringBuffer sb) {

	if (sb.length() > 0) {
	    if (e.operation == 0x00) {
		e.left = Double.parseDouble(sb.toString());
	    } else {
		e.right = Double.parseDouble(sb.toString());
		e = new Evaluate();
	    }
	    sb.delete(0, sb.length());
	}
    }

    private final boolean isOperation(char c) {
	return (c == '+' || c == '-' || c == '*' || c == '/');
    }

    static class Evaluate {
	char operation;
	double left;
	double right;

	double getValue() {
	    double d = 0.0;
	    switch (operation) {
	    case '+':
		d = left + right;
		break;
	    case '-':
		d = left - right;
		break;
	    case '*':
		d = left * right;
		break;
	    case '/':
		d = left / right;
		break;
	    default:
		// A step with no operator yields its left operand alone.
		d = left;
	    }

	    return d;
	}
    }

}
