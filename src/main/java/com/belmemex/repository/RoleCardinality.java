/*
 * Four cardinality codes, 0 to 3, each with a multiplicity caption, and a range check for codes.
 */
package com.belmemex.repository;

public class RoleCardinality {
	private static final int MIN_CARDINALITY_NUMBER = 0;
	private static final int MAX_CARDINALITY_NUMBER = 3;
	
	public static final int EXACTLY_ONE = 0;
	public static final int ZERO_OR_ONE = 1;
	public static final int ONE_OR_MORE = 2;
	public static final int MANY = 3;
	
	public static final String EXACTLY_ONE_CAPTION = "1";
	public static final String ZERO_OR_ONE_CAPTION = "0..1";
	public static final String ONE_OR_MORE_CAPTION = "1..*";
	public static final String MANY_CAPTION = "0..*";
	
	/**
	 * Any code outside 0..3 gives an empty caption.
	 */
	public static String getCaption(int number){
		String caption = "";
		switch(number){
			case EXACTLY_ONE:
				caption = EXACTLY_ONE_CAPTION;
				break;
			case ZERO_OR_ONE:
				caption = ZERO_OR_ONE_CAPTION;
				break;
			case ONE_OR_MORE:
				caption = ONE_OR_MORE_CAPTION;
				break;
			case MANY:
				caption = MANY_CAPTION;
				break;
		}
		return caption;
	}
	
	/**
	 * Accepts 0 to 3, exactly the range of the four codes above.
	 */
	public static boolean isCorrectCardinalityNumber(int cn){
		if((cn<MIN_CARDINALITY_NUMBER)||(cn>MAX_CARDINALITY_NUMBER)){
			return false;
		}else{
			return true;
		}
	}
}
