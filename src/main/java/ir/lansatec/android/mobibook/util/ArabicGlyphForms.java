package ir.lansatec.android.mobibook.util;

/**
 * One letter of the shaping tables: its base char and its final, initial, medial and isolated
 * presentation forms.
 */
public class ArabicGlyphForms {
	public char base;
	public char finalForm;
	public char initialForm;
	public char medialForm;
	public char isolatedForm;

	public ArabicGlyphForms(char base, char finalForm, char initialForm, char medialForm, char isolatedForm) {
		this.base = base;
		this.finalForm = finalForm;
		this.initialForm = initialForm;
		this.medialForm = medialForm;
		this.isolatedForm = isolatedForm;
	}
}
