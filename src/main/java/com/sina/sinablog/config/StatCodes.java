/*
 * Holds compile-time String codes: a long run of paired codeX and codeLowerX constants in three
 * letter-suffixed blocks, plus two nested classes of four-digit module and action codes. The class
 * has no methods or state. Every field is static final with a literal value, so the compiler
 * copies the value into each class that reads it, and a changed value reaches those callers only
 * once they are recompiled.
 */
package com.sina.sinablog.config;

/**
 * No two constants in this class or its nested classes share a value, so a value read back from
 * elsewhere maps to exactly one name here.
 */
public class StatCodes {

	/**
	 * First block: codeA to codeZ pair with codeLowerA to codeLowerZ by letter. The upper-case
	 * side uses A-prefixed six-character values in rising order; the lower-case side uses
	 * A-prefixed and then B-prefixed ones.
	 */
	public static final String codeA = "A00029";
	/**
	 * codeLowerA is the only value in the class that is a bare digit rather than a letter-prefixed
	 * code.
	 */
	public static final String codeLowerA = "0";
	public static final String codeB = "A00030";
	public static final String codeLowerB = "A00006";
	public static final String codeC = "A00031";
	public static final String codeLowerC = "A00002";
	public static final String codeD = "A00034";
	public static final String codeLowerD = "A00003";
	public static final String codeE = "A00035";
	public static final String codeLowerE = "A00004";
	public static final String codeF = "A00036";
	public static final String codeLowerF = "A00007";
	public static final String codeG = "A00037";
	public static final String codeLowerG = "A00025";
	public static final String codeH = "A00038";
	public static final String codeLowerH = "A00026";
	public static final String codeI = "A00039";
	public static final String codeLowerI = "A00027";
	public static final String codeJ = "A00041";
	public static final String codeLowerJ = "A00028";
	public static final String codeK = "A00043";
	public static final String codeLowerK = "A00001";
	public static final String codeL = "A00044";
	public static final String codeLowerL = "B00002";
	public static final String codeM = "A00046";
	public static final String codeLowerM = "B00006";
	public static final String codeN = "A00047";
	public static final String codeLowerN = "B00007";
	public static final String codeO = "A00048";
	public static final String codeLowerO = "B00008";
	public static final String codeP = "A00049";
	public static final String codeLowerP = "B00009";
	public static final String codeQ = "A00050";
	public static final String codeLowerQ = "B00011";
	public static final String codeR = "A00051";
	/**
	 * codeR0 sits in the first block, but its value A00134 lies between codeQ0 (A00133) and codeS0
	 * (A00135) in the second block's numbering.
	 */
	public static final String codeR0 = "A00134";
	public static final String codeLowerR = "B00012";
	public static final String codeS = "A00052";
	public static final String codeLowerS = "B00014";
	public static final String codeT = "A00053";
	public static final String codeLowerT = "B00015";
	public static final String codeU = "A00054";
	public static final String codeLowerU = "B00016";
	public static final String codeV = "A00055";
	public static final String codeLowerV = "B00017";
	public static final String codeW = "A00056";
	public static final String codeLowerW = "B00018";
	public static final String codeX = "A00057";
	public static final String codeLowerX = "B00020";
	public static final String codeY = "A00061";
	public static final String codeLowerY = "B00021";
	public static final String codeZ = "A00062";
	public static final String codeLowerZ = "B00022";

	/**
	 * Second block: codeA0 onward reuse the letter-pair pattern with a 0 suffix. The upper-case
	 * values rise from A00116 and the lower-case ones rise from A00063.
	 */
	public static final String codeA0 = "A00116";
	public static final String codeLowerA0 = "A00063";
	public static final String codeB0 = "A00117";
	public static final String codeLowerB0 = "A00064";
	public static final String codeC0 = "A00118";
	public static final String codeLowerC0 = "A00065";
	public static final String codeD0 = "A00119";
	public static final String codeLowerD0 = "A00068";
	public static final String codeE0 = "A00120";
	public static final String codeLowerE0 = "A00071";
	public static final String codeF0 = "A00121";
	public static final String codeLowerF0 = "A00072";
	public static final String codeG0 = "A00123";
	public static final String codeLowerG0 = "A00073";
	public static final String codeH0 = "A00124";
	public static final String codeLowerH0 = "A00074";
	public static final String codeI0 = "A00125";
	public static final String codeLowerI0 = "A00075";
	public static final String codeJ0 = "A00126";
	public static final String codeLowerJ0 = "A00076";
	public static final String codeK0 = "A00127";
	public static final String codeLowerK0 = "A00077";
	public static final String codeL0 = "A00128";
	public static final String codeLowerL0 = "A00078";
	public static final String codeM0 = "A00129";
	public static final String codeLowerM0 = "A00101";
	public static final String codeN0 = "A00130";
	public static final String codeLowerN0 = "A00102";
	public static final String codeO0 = "A00131";
	public static final String codeLowerO0 = "A00103";
	public static final String codeP0 = "A00132";
	public static final String codeLowerP0 = "A00104";
	public static final String codeQ0 = "A00133";
	public static final String codeLowerQ0 = "A00105";
	/**
	 * From here, adjacent lines differ by one letter: codeS0 stands beside codeLowerR0, and so on
	 * through codeZ0 beside codeLowerY0.
	 */
	public static final String codeS0 = "A00135";
	public static final String codeLowerR0 = "A00106";
	public static final String codeT0 = "A00136";
	public static final String codeLowerS0 = "A00107";
	public static final String codeU0 = "A00137";
	public static final String codeLowerT0 = "A00108";
	public static final String codeV0 = "A00138";
	public static final String codeLowerU0 = "A00109";
	public static final String codeW0 = "A00139";
	public static final String codeLowerV0 = "A00110";
	public static final String codeX0 = "A00140";
	public static final String codeLowerW0 = "A00111";
	public static final String codeY0 = "A00144";
	public static final String codeLowerX0 = "A00113";
	public static final String codeZ0 = "A00145";
	public static final String codeLowerY0 = "A00114";
	/**
	 * codeLowerZ0 closes the second block without an upper-case line beside it.
	 */
	public static final String codeLowerZ0 = "A00115";

	/**
	 * Third block: the upper-case side switches to S-prefixed values, S10003 to S10013, while the
	 * lower-case side continues the A-prefixed count from A00146.
	 */
	public static final String codeA1 = "S10003";
	public static final String codeLowerA1 = "A00146";
	public static final String codeB1 = "S10004";
	public static final String codeLowerB1 = "A00147";
	public static final String codeC1 = "S10005";
	public static final String codeLowerC1 = "A00161";
	public static final String codeD1 = "S10006";
	public static final String codeLowerD1 = "A00162";
	public static final String codeE1 = "S10007";
	public static final String codeLowerE1 = "A00163";
	public static final String codeF1 = "S10008";
	public static final String codeLowerF1 = "A00164";
	public static final String codeG1 = "S10009";
	public static final String codeLowerG1 = "A00165";
	public static final String codeH1 = "S10010";
	public static final String codeLowerH1 = "A00166";
	public static final String codeI1 = "S10011";
	public static final String codeLowerI1 = "A00167";
	public static final String codeJ1 = "S10012";
	public static final String codeLowerJ1 = "A00168";
	public static final String codeK1 = "S10013";
	public static final String codeLowerK1 = "A00169";
	/**
	 * codeL1 to codeP1 leave the S1000x run: first an S9 value, then the only value containing an
	 * underscore (E_60002), then three B9999x values counting down.
	 */
	public static final String codeL1 = "S90001";
	public static final String codeLowerL1 = "A00170";
	public static final String codeM1 = "E_60002";
	public static final String codeLowerM1 = "A00171";
	public static final String codeN1 = "B99999";
	public static final String codeLowerN1 = "A00172";
	public static final String codeO1 = "B99998";
	public static final String codeLowerO1 = "A00182";
	public static final String codeP1 = "B99997";
	public static final String codeLowerP1 = "A00183";
	/**
	 * codeLowerQ1 to codeLowerZ1 stand alone, without an upper-case line beside them.
	 */
	public static final String codeLowerQ1 = "A00184";
	public static final String codeLowerR1 = "A00185";
	public static final String codeLowerS1 = "A00186";
	public static final String codeLowerT1 = "A00187";
	public static final String codeLowerU1 = "A00188";
	public static final String codeLowerV1 = "A00189";
	public static final String codeLowerW1 = "A00197";
	public static final String codeLowerX1 = "A00198";
	/**
	 * codeLowerY1 and codeLowerZ1 hold S10001 and S10002, the two values just below codeA1's
	 * S10003.
	 */
	public static final String codeLowerY1 = "S10001";
	public static final String codeLowerZ1 = "S10002";

	/**
	 * A non-static inner class may still declare these fields because each is a constant
	 * initialised from a literal. They are read as StatCodes.ModuleCodes.moduleCodeB without any
	 * instance. The values are four-digit strings from 1000 to 1200.
	 */
	public class ModuleCodes {
		public static final String moduleCodeB = "1000";
		public static final String moduleCodeC = "1001";
		public static final String moduleCodeD = "1002";
		public static final String moduleCodeE = "1004";
		public static final String moduleCodeF = "1005";
		public static final String moduleCodeG = "1006";
		public static final String moduleCodeH = "1100";
		public static final String moduleCodeI = "1200";
	}

	/**
	 * Same pattern as ModuleCodes, with four-digit strings from 1103 to 4001; none of them equals
	 * a ModuleCodes value.
	 */
	public class ActionCodes {
		public static final String typeCodeB = "1103";
		public static final String typeCodeC = "1104";
		public static final String typeCodeD = "1105";
		public static final String typeCodeE = "1106";
		public static final String typeCodeF = "2000";
		public static final String typeCodeG = "2004";
		public static final String typeCodeH = "2005";
		public static final String typeCodeI = "2006";
		public static final String typeCodeJ = "2100";
		public static final String typeCodeK = "4001";

	}

}
