/*
 * Text helpers for Persian and Arabic display: digit conversion, a Latin-or-digit test, font path
 * strings, red HTML wrapping and positional letter shaping. shapeArabic reshapes only when
 * isLegacyDevice is true, which is set at class load for SDK levels below Ice Cream Sandwich;
 * otherwise it returns its input unchanged. On those devices it maps each letter to a form from
 * shapeTable, chosen by testing the neighbouring characters with isJoiningLetter and
 * isNonJoiningLetter. It then merges lam–alef pairs into single ligature characters.
 */
package ir.lansatec.android.mobibook.util;

import android.os.Build;

public final class ArabicShaper {

    /**
     * Each ASCII digit i is replaced in turn by the character with code 1776 + i, so "12" becomes
     * the codes 1777 and 1778.
     */
    public static String toPersianDigits(String s){

        for(int i = 0; i < 10; i++)
            s = s.replace(i+"", (char) (1776+i) + "");

        return s;
    }
    
    public static boolean isLatinOrDigit(char c)
    {
    	// The non-short-circuit & and | give the same result as && and || here, because both
    	// operands are plain booleans.
    	return (((c <= 'z') & (c >= 'A')) | Character.isDigit(c)); 
    }
    
    public static String getDroidNaskhFontPath()
    {
    	return "font/DroidNaskh.ttf";
    }
    
    public static String getBadrBoldFontPath()
    {
    	return "font/BadrBold.ttf";
    }
    
    /**
     * Evaluated once when the class is loaded; because it is public and not final, other code can
     * reassign it and so switch shaping on or off.
     */
    public static boolean isLegacyDevice = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
            
    private static boolean isJoiningLetter(char ch)
    {
    	// Letters in this list connect to the letter after them, and shapeArabic treats a
    	// preceding letter as joining only if it appears here.
    	char []joiningLetters = {'\u062c','\u062d','\u062e','\u0647','\u0639','\u063a', '\u0641', '\u0642','\u062b','\u0635','\u0636', '\u0637','\u0643','\u0645', '\u0646','\u062a', '\u0644','\u0628','\u064a',
    			'\u0633','\u0634','\u0638', '\u067e','\u0686','\u06a9','\u06af','\u06cc', '\u0626'}; 
    	boolean result = false;
    	for(int i = 0 ; i < joiningLetters.length ; i++)
    	{
    		if( ch == joiningLetters[i] )
    		{
    			result = true;
    			break;
    		}
    	}
    	return result;
    }
    
    private static boolean isNonJoiningLetter(char ch)
    {
    	// Letters in this list connect only to the letter before them. They count toward joinsNext
    	// of the preceding letter but never toward joinsPrevious of the following one.
    	char []nonJoiningLetters = {'\u0627', '\u0623','\u0625','\u0622','\u062f','\u0630','\u0631','\u0632','\u0648','\u0624','\u0629','\u0649', '\u0698' ,'\u06c0'};
    	boolean result = false;
    	for(int i = 0 ; i < nonJoiningLetters.length ; i++)
    	{
    		if( ch == nonJoiningLetters[i] )
    		{
    			result = true;
    			break;
    		}
    	}
    	return result;
    }
	
	/**
	 * Each row pairs a base letter with four forms, read through the base, medialForm, finalForm,
	 * initialForm and isolatedForm fields. shapeArabic uses the first row whose base matches.
	 */
	static ArabicGlyphForms[] shapeTable =
        {
       	new ArabicGlyphForms ('\u0630','\ufeac','\ufeab','\ufeac','\ufeab'),
    	new ArabicGlyphForms ('\u062f','\ufeaa','\ufea9','\ufeaa','\ufea9'),
        new ArabicGlyphForms ('\u062c','\ufe9e','\ufe9f','\ufea0','\ufe9d'),
        new ArabicGlyphForms ('\u062d','\ufea2','\ufea3','\ufea4','\ufea1'),
        new ArabicGlyphForms ('\u062e','\ufea6','\ufea7','\ufea8','\ufea5'),
        new ArabicGlyphForms ('\u0647','\ufeea','\ufeeb','\ufeec','\ufee9'),
        new ArabicGlyphForms ('\u0639','\ufeca','\ufecb','\ufecc','\ufec9'),
        new ArabicGlyphForms ('\u063a','\ufece','\ufecf','\ufed0','\ufecd'),
        new ArabicGlyphForms ('\u0641','\ufed2','\ufed3','\ufed4','\ufed1'),
        new ArabicGlyphForms ('\u0642','\ufed6','\ufed7','\ufed8','\ufed5'),
        new ArabicGlyphForms ('\u062b','\ufe9a','\ufe9b','\ufe9c','\ufe99'),
        new ArabicGlyphForms ('\u0635','\ufeba','\ufebb','\ufebc','\ufeb9'),
        new ArabicGlyphForms ('\u0636','\ufebe','\ufebf','\ufec0','\ufebd'),
        new ArabicGlyphForms ('\u0637','\ufec2','\ufec3','\ufec4','\ufec1'),
        new ArabicGlyphForms ('\u0643','\ufeda','\ufedb','\ufedc','\ufed9'),
        new ArabicGlyphForms ('\u0645','\ufee2','\ufee3','\ufee4','\ufee1'),
        new ArabicGlyphForms ('\u0646','\ufee6','\ufee7','\ufee8','\ufee5'),
        new ArabicGlyphForms ('\u062a','\ufe96','\ufe97','\ufe98','\ufe95'),
        new ArabicGlyphForms ('\u0627','\ufe8e','\ufe8d','\ufe8e','\ufe8d'),
        new ArabicGlyphForms ('\u0644','\ufede','\ufedf','\ufee0','\ufedd'),
        new ArabicGlyphForms ('\u0628','\ufe90','\ufe91','\ufe92','\ufe8f'),
        new ArabicGlyphForms ('\u064a','\ufef2','\ufef3','\ufef4','\ufef1'),
        new ArabicGlyphForms ('\u0633','\ufeb2','\ufeb3','\ufeb4','\ufeb1'),
        new ArabicGlyphForms ('\u0634','\ufeb6','\ufeb7','\ufeb8','\ufeb5'),
        new ArabicGlyphForms ('\u0638','\ufec6','\ufec7','\ufec8','\ufec5'),
        new ArabicGlyphForms ('\u0632','\ufeb0','\ufeaf','\ufeb0','\ufeaf'),
        new ArabicGlyphForms ('\u0648','\ufeee','\ufeed','\ufeee','\ufeed'),
        new ArabicGlyphForms ('\u0629','\ufe94','\ufe93','\ufe94','\ufe93'),
        new ArabicGlyphForms ('\u0649','\ufef0','\ufeef','\ufef0','\ufeef'),
        new ArabicGlyphForms ('\u0631','\ufeae','\ufead','\ufeae','\ufead'),
        new ArabicGlyphForms ('\u0624' ,'\ufe86','\ufe85','\ufe86','\ufe85'),
        new ArabicGlyphForms ('\u0621' ,'\ufe80','\ufe80','\ufe80','\ufe80'),
        new ArabicGlyphForms ('\u0626' ,'\ufe8a','\ufe8b','\ufe8c','\ufe89'), 
        new ArabicGlyphForms ('\u0623' ,'\ufe84','\ufe83','\ufe84','\ufe83'), 
        new ArabicGlyphForms ('\u0622' ,'\ufe82','\ufe81','\ufe82','\ufe81'), 
        new ArabicGlyphForms ('\u0625' ,'\ufe88','\ufe87','\ufe88','\ufe87'), 
        new ArabicGlyphForms ('\u067e' ,'\ufb57','\ufb58','\ufb59','\ufb56'), 
        new ArabicGlyphForms ('\u0686' ,'\ufb7b','\ufb7c','\ufb7d','\ufb7a'), 
        new ArabicGlyphForms ('\u0698' ,'\ufb8b','\ufb8a','\ufb8b','\ufb8a'), 
        new ArabicGlyphForms ('\u06a9' ,'\ufb8f','\ufb90','\ufb91','\ufb8e'),
        new ArabicGlyphForms ('\u06af' ,'\ufb93','\ufb94','\ufb95','\ufb92'), 
        new ArabicGlyphForms ('\u06cc' ,'\ufbfd','\ufef3','\ufef4','\ufbfc'),
        new ArabicGlyphForms ('\u06c0' ,'\ufba5','\ufba4','\ufba5','\ufba4')
        };
	
	static ArabicGlyphForms[] shapeTableAlt =
        {
       	new ArabicGlyphForms ('\u0630','\u00b5','\u0082','\u00b5','\u0082'),
    	new ArabicGlyphForms ('\u062f','\u00b4','\u0081','\u00b4','\u0081'),
        new ArabicGlyphForms ('\u062c','\u009b','\u00b1','\u00f9','\u00bf'),
        new ArabicGlyphForms ('\u062d','\u009c','\u00b2','\u00fa','\u00c0'),
        new ArabicGlyphForms ('\u062e','\u009d','\u00b3','\u00fe','\u00c1'),
        new ArabicGlyphForms ('\u0647','\u00ac','\u00e4','\u0093','\u00d5'),
        new ArabicGlyphForms ('\u0639','\u00c9','\u00d3','\u008b','\u00a4'),
        new ArabicGlyphForms ('\u063a','\u00ca','\u00dd','\u008c','\u00a5'),
        new ArabicGlyphForms ('\u0641','\u00a6','\u00de','\u008d','\u00cc'),
        new ArabicGlyphForms ('\u0642','\u00a7','\u00df','\u008e','\u00ce'),
        new ArabicGlyphForms ('\u062b','\u00bd','\u00af','\u00ea','\u0099'),
        new ArabicGlyphForms ('\u0635','\u00c4','\u00c8','\u0087','\u00a0'),
        new ArabicGlyphForms ('\u0636','\u00c5','\u00cb','\u0088','\u00a1'),
        new ArabicGlyphForms ('\u0637','\u00c6','\u00cd','\u00cd','\u00a2'),
        new ArabicGlyphForms ('\u0643','\u00cf','\u00e0','\u008f','\u00a8'),
        new ArabicGlyphForms ('\u0645','\u00d2','\u00e2','\u0091','\u00aa'),
        new ArabicGlyphForms ('\u0646','\u00d4','\u00e3','\u0092','\u00ab'),
        new ArabicGlyphForms ('\u062a','\u00bd','\u00af','\u00ea','\u0099'),
        new ArabicGlyphForms ('\u0627','\u00bb','\u0080','\u00bb','\u0080'),
        new ArabicGlyphForms ('\u0644','\u00d1','\u00e1','\u0090','\u00a9'),
        new ArabicGlyphForms ('\u0628','\u00bc','\u00ae','\u00e9','\u0098'),
        new ArabicGlyphForms ('\u064a','\u00dc','\u00e6','\u0095','\u00dc'),
        new ArabicGlyphForms ('\u0633','\u00c2','\u00b8','\u00b8','\u009e'),
        new ArabicGlyphForms ('\u0634','\u00c3','\u00b9','\u00b9','\u009f'),
        new ArabicGlyphForms ('\u0638','\u00c7','\u00cd','\u00cd','\u00c7'),
        new ArabicGlyphForms ('\u0632','\u00b7','\u00b7','\u00b7','\u00b7'),
        new ArabicGlyphForms ('\u0648','\u0094','\u0094','\u0094','\u0094'),
        new ArabicGlyphForms ('\u0629','\u00da','\u00da','\u00da','\u00da'),
        new ArabicGlyphForms ('\u0649','\u00dc','\u00e6','\u0095','\u00dc'),
        new ArabicGlyphForms ('\u0631','\u00b6','\u00b6','\u00b6','\u00b6'),
        new ArabicGlyphForms ('\u0624','\u00e7','\u00e7','\u00e7','\u00e7'),
        new ArabicGlyphForms ('\u0621','\u00ba','\u00ba','\u00ba','\u00ba'),
        new ArabicGlyphForms ('\u0626','\u00d7','\u00e8','\u0097','\u00d7'), 
        new ArabicGlyphForms ('\u0623','\u0080','\u0080','\u0080','\u0080'), 
        new ArabicGlyphForms ('\u0622','\u0080','\u0080','\u0080','\u0080'), 
        new ArabicGlyphForms ('\u0625','\u0080','\u0080','\u0080','\u0080'), 
        new ArabicGlyphForms ('\u067e','\u00bc','\u00ae','\u00e9','\u0098'), 
        new ArabicGlyphForms ('\u0686','\u009b','\u00b1','\u00f9','\u00bf'), 
        new ArabicGlyphForms ('\u0698','\u00b7','\u00b7','\u00b7','\u00b7'), 
        new ArabicGlyphForms ('\u06a9','\u00cf','\u00e0','\u008f','\u00a8'),
        new ArabicGlyphForms ('\u06af','\u00cf','\u00e0','\u008f','\u00a8'), 
        new ArabicGlyphForms ('\u06cc','\u00dc','\u00e6','\u0095','\u00dc'),
        new ArabicGlyphForms ('\u06c0','\u00ac','\u00e4','\u0093','\u00d5')
        };
    
    
    /**
     * These four constants drive the final ligature pass, in which a two-character lam-plus-alef
     * sequence is replaced by one character.
     */
    private static final String lamAlefInitial =  Character.toString('\uFEDF') + Character.toString('\uFE8E');
    private static final String lamMedialAlef = Character.toString('\uFEE0') + Character.toString('\uFE8E');
    private static final String lamAlefIsolated = Character.toString('\uFEFB');
    private static final String lamAlefFinal = Character.toString('\uFEFC');

	public static final String shapeArabic(String original)
	{
		if(isLegacyDevice)
		{
			boolean joinsNext, joinsPrevious;
			String res = "";
			int idx;
			// On a legacy device null input gives an empty string, while on newer devices null is
			// returned as is.
			if(original == null) 
				return "";
			// shaped receives output by index, so before the ligature pass the result has exactly
			// as many characters as the input.
			char [] shaped = new char[original.length()];
			char [] shaped2 = original.toCharArray();
			char [] sequence = new char[original.length()];
			sequence = original.toCharArray();
			for(int i = 0 ; i < original.length() ; i++)
			{
				// only Arabic-script letters are replaced by their positional forms
				if((sequence[i] >= '\u0621' && sequence[i] <= '\u064a')
						|| sequence[i] == '\u067e' || sequence[i] == '\u0686' || sequence[i] == '\u0698' || sequence[i] == '\u06a9' || sequence[i] == '\u06af' || sequence[i] == '\u06cc' || sequence[i] == '\u06c0')
				{
					// idx ends equal to shapeTable.length when the letter has no row, and that
					// case keeps the character unchanged below.
					for(idx = 0 ; idx < shapeTable.length; idx++)
					{
						if(shapeTable[idx].base == sequence[i])
						{
							break;
						}
					}
					
					// Example for lam followed by alef: lam has no joining predecessor and alef is
					// a non-joining letter, so lam takes its initial form. Alef follows a joining
					// letter and ends the string, so it takes its final form.
					joinsNext = i == (original.length()-1) ? false : isJoiningLetter(sequence[i+1]) || isNonJoiningLetter(sequence[i+1]);
					// The first character never joins backward and the last never joins forward. A
					// hamza, or any character outside both lists, breaks the join.
					joinsPrevious = i == 0 ? false : isJoiningLetter(sequence[i-1]);
					
					if(idx < shapeTable.length )
					{
						// Exactly one of these four conditions holds, so each matched letter
						// receives exactly one form.
						if(joinsPrevious && joinsNext)
							shaped[i] = shapeTable[idx].medialForm;
						if(joinsPrevious && !joinsNext)
							shaped[i] = shapeTable[idx].finalForm;
						if(!joinsPrevious && joinsNext)
							shaped[i] = shapeTable[idx].initialForm;
						if(!joinsPrevious && !joinsNext)
							shaped[i] = shapeTable[idx].isolatedForm;
					}
					else
						shaped[i] = sequence[i];

				}
				else
					shaped[i] = sequence[i];
				
			}
			
			// shaped2 starts as a copy of the input and is overwritten in full, since both arrays
			// have the input's length.
			for(int i = 0 ; i < shaped.length ; i++)
				shaped2[i] = shaped[i];
			
			for(int i = 0 ; i < shaped2.length ; i++)
				res += shaped2[i];
			
			// A zero-width non-joiner passes through the loop untouched and becomes a plain space
			// here.
			res = res.replace('\u200c', ' ');
				
			// A lam-alef pair with no joining letter before it becomes the isolated ligature, and
			// one after a joining letter becomes the final ligature. Each replacement turns two
			// characters into one, so the result can be shorter than the input.
			res = res.replace(lamAlefInitial, lamAlefIsolated);
			res = res.replace(lamMedialAlef, lamAlefFinal);
			
			return res;
		}
		else
			return original;

	}
	
	
	public static String wrapInRedFont(String original)
	{
		String out = "";
		// A null original is concatenated as the text null.
		out = "<font color='red'>" + original + "</font>";
		return out;
	}
}
