package com.bridatro.goalus.webClient;

/**
 * Money that user will be usued for current season.
 */
public enum Wager  {
	/**
	 * Each name encodes its amount with "p" as the decimal point, e.g. w_0p4 is "0.4".
	 */
	w_0p0,
	w_0p1,
	w_0p2,
	w_0p4,
	w_0p6,
	w_0p8,
	w_1p0;

	/**
     * Names  of possible Wagers.
	 * @param w Wagers
	 * @return Name of the wager;
	 */
	static public  String toString(Wager w){
            String     out = null;

            // A null argument throws NullPointerException here. A constant added without a case
            // returns null.
            switch(w){
            case w_0p0:
                    out = "0.0";
                    break;
            case w_0p1:
                    out = "0.1";
                    break;
            case w_0p2:
                    out = "0.2";
                    break;
            case w_0p4:
                    out = "0.4";
                    break;
            case w_0p6:
                    out = "0.6";
                    break;
            case w_0p8:
                    out = "0.8";
                    break;
            case w_1p0:		
                    out = "1.0";
        }
		
        return out;
    }
	
}
