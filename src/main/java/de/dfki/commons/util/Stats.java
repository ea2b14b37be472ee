/*
 * Collects numbers, keeps them sorted with a running sum, and renders min, middle value, average
 * and count through a placeholder template. Each put re-sorts the list and may raise the number of
 * decimals used for the average. The query methods read the first, last or middle element, or
 * divide the sum by the count. Durations and Amounts only preset a default format type, so untyped
 * placeholders render as durations or amounts.
 */
package de.dfki.commons.util;

import de.dfki.commons.string.StringUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Stats<T extends Number> {
	
	public static class Durations extends Stats<Long> {
		
		public Durations() {
			setDefaultFormatType("T");
		}
		
		public Durations(String formatString) {
			super(formatString);
			setDefaultFormatType("T");
		}
		
	}
	
	public static class Amounts extends Stats<Long> {
		
		public Amounts() {
			setDefaultFormatType("A");
		}
		
		public Amounts(String formatString) {
			super(formatString);
			setDefaultFormatType("A");
		}
		
	}
	

	// kept sorted ascending
	private List<T> values = new ArrayList<>();
	
	private double sum;
	
	/**
	 * The largest fractional-digit count seen among non-integral values; it sets the decimals of
	 * an average printed without a type.
	 */
	private int fracDigits = 0;
	
	private String formatString = "{min} <-- {mean} --> {max}";
	
	private String defaultFormatType = null;
	
	public Stats() {
	}
	
	public Stats(String formatString) {
		setFormatString(formatString);
	}
	
	public Stats<T> setFormatString(String formatString) {
		this.formatString = formatString;
		return this;
	}
	
	public Stats<T> setDefaultFormatType(String defaultFormatType) {
		this.defaultFormatType = defaultFormatType;
		return this;
	}
	
	@Override
	public String toString() {
		
		return format(formatString);
	}


	/**
	 * Placeholders are of the form {name} or {name:type}, type being T (duration) or A (amount).
	 */
	public String format(String formatString) {
		
		return StringUtil.format((f, o) -> {
			// A placeholder such as "max:T" splits into the name "max" and the type "T". Without a
			// colon the default type applies, which is null for plain Stats, and unknown names
			// render as "???".
			String[] split = f.split(":");
			f = split.length > 1 ? split[0] : f;
			String type = split.length > 1 ? split[1] : defaultFormatType;
			return switch(f) {
			case "min" -> formatWithType(min(), type);
			case "max" -> formatWithType(max(), type);
			case "mean" -> formatWithType(mean(), type);
			case "avg" -> formatWithType(avg(), type);
			case "count" -> ""+count();
			default -> "???";
			};
		}, formatString, this);
		
	}

	private String formatWithType(T value, String type) {
		if (type == null) {
			return value.toString();
		}
		// Type T passes the value to DurationFormat.formatMillis and type A to
		// MetricAmount.format, both as a long, so any fractional part is dropped.
		return switch(type.toUpperCase()) {
			case "T" ->  DurationFormat.formatMillis(value.longValue());
			case "A" ->  MetricAmount.format(value.longValue());
			default -> "???";
		};
	}

	private String formatWithType(double value, String type) {
		if (type == null) {
			return String.format("%." + fracDigits + "f", avg());
		}
		// Typed averages are rounded to the nearest long first, so an average of 4.5 becomes 5
		// before conversion.
		long longValue = Math.round(value);
		return switch(type.toUpperCase()) {
		case "T" ->  DurationFormat.formatMillis(longValue);
		case "A" ->  MetricAmount.format(longValue);
		default -> "???";
		};
	}

	public void put(T val) {
		values.add(val);
		sum += val.doubleValue();
		// The whole list is re-sorted on every put, comparing as doubles, which keeps min, max and
		// mean simple index reads.
		values.sort(new Comparator<T>() {
			@Override
			public int compare(T o1, T o2) {
				Double d1 = o1.doubleValue();
				Double d2 = o2.doubleValue();
				return d1.compareTo(d2);
			}
		});
		
		// Only non-integral values can raise fracDigits: putting 2.25 sets it to 2, and later
		// integers leave it unchanged.
		if (val.longValue() != val.doubleValue()) {
			int digitsHere = fracDigits(val.doubleValue());
			fracDigits = Math.max(fracDigits, digitsHere);
		}
		
	}
	
	/**
	 * Estimates the number of fractional digits of d, at most 6.
	 */
	public static int fracDigits(double d) {
		// %f gives six rounded fractional digits, with a locale-dependent separator, hence the
		// search for '.' or ','. 2.25 becomes "2.250000", then "25" after trimming zeros, which
		// has 2 digits.
		String s = String.format("%f", d);
		if (s.toLowerCase().contains("e")) {
			return 0;
		}
		
		int foundDot = StringUtil.findPart(s, 0, ".", ",").fromIndex();
		if (foundDot < 0) {
			return 0;
		}
		else {
			String fracString = s.substring(foundDot + 1);
			while (fracString.endsWith("0")) {
				fracString = fracString.substring(0, fracString.length() - 1);
			}
			if (fracString.isEmpty()) {
				return 0;
			}
			return Math.min(6, fracString.length());
		}
	}

	public T min() {
		// On an empty Stats this throws, so toString with the default template also throws before
		// the first put.
		if (values.size() <= 0) {
			throw new RuntimeException("no values");
		}
		return values.get(0);
	}
	
	public T max() {
		if (values.size() <= 0) {
			throw new RuntimeException("no values");
		}
		return values.get(values.size() - 1);
	}
	
	public double avg() {
		if (values.size() <= 0) {
			throw new RuntimeException("no values");
		}
		return sum / values.size();
	}
	
	public String avgAsString() {
		return String.format("%." + fracDigits + "f", avg());
	}
	
	/**
	 * Returns the middle element of the sorted values.
	 */
	public T mean() {
		if (values.size() <= 0) {
			throw new RuntimeException("no values");
		}
		// Index size/2 picks the upper of the two middle elements when the count is even: with
		// four values it returns the third.
		int i = values.size() / 2;
		return values.get(i);
	}
	
	public int count() {
		return values.size();
	}
	
	public static void main(String[] args) {
		
		Stats<Integer> st = new Stats<>();
		// After 3, 8 and 2 the sorted values are [2, 3, 8], the middle value is 3, and the average
		// 13/3 prints as 4 because fracDigits is still 0.
		st.put(3);
		System.out.println(st);
		st.put(8);
		System.out.println(st);
		st.put(2);
		System.out.println(st);
		System.out.println(st.format("count: {count}   avg: {avg}"));
		System.out.println();
		
		st.put(3000);
		st.put(4000);
		st.put(5000);
		st.put(6000);
		st.put(123456);
		
		System.out.println(st.format("{min} <-- {mean} --> {max}"));
		System.out.println(st.format("{min:T} <-- {mean:T} --> {max:T}"));
		System.out.println(st.format("{min:A} <-- {mean:A} --> {max:A}"));
		
	}

}
