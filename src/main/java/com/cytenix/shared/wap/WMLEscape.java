package com.cytenix.shared.wap;

/**
 * Escapes text for WML through a lookup table indexed by character code.
 */
public class WMLEscape {
	
	public static volatile String[] charset;

	public static void initCharset() {
		
		// Codes 0 to 31 map to "", so control characters including tab and newline are dropped. A
		// null entry means the character is written as is. The table is filled locally and published
		// whole at the end, so a concurrent first call never reads it half filled.
		String[] charset = new String[256];
		for (int i = 0; i < 32; i++) {
			charset[i] = "";
		}
		
		charset[34]="&quot;";
		charset[36]="&#36;";
		charset[38]="&amp;";
		charset[39]="&#39;";
		charset[46]=".";
		charset[60]="&lt;";
		charset[62]="&gt;";
		charset[91]="&#91;";
		charset[92]="&#92;";
		charset[93]="&#93;";
		charset[94]="&#94;";
		charset[96]="";
		charset[123]="&#123;";
		charset[124]="&#124;";
		charset[125]="&#125;";
		charset[126]="&#126;";
		charset[127]="";
		charset[128]="&#196;";
		charset[129]="&#197;";
		charset[130]="&#199;";
		charset[131]="&#201;";
		charset[132]="&#209;";
		charset[133]="&#214;";
		charset[134]="&#220;";
		charset[135]="&#225;";
		charset[136]="&#224;";
		charset[137]="&#226;";
		charset[138]="&#228;";
		charset[139]="&#227;";
		charset[140]="&#229;";
		charset[141]="&#231;";
		charset[142]="&#233;";
		charset[143]="&#232;";
		charset[144]="&#234;";
		charset[145]="&#235;";
		charset[146]="&#237;";
		charset[147]="&#236;";
		charset[148]="&#238;";
		charset[149]="&#239;";
		charset[150]="&#241;";
		charset[151]="&#243;";
		charset[152]="&#242;";
		charset[153]="&#244;";
		charset[154]="&#246;";
		charset[155]="&#245;";
		charset[156]="&#250;";
		charset[157]="&#249;";
		charset[158]="&#251;";
		charset[159]="&#252;";
		charset[160]="&#8224;";
		charset[161]="&#176;";
		charset[162]="&#162;";
		charset[163]="&#163;";
		charset[164]="&#167;";
		charset[165]="&#8226;";
		charset[166]="&#182;";
		charset[167]="&#223;";
		charset[168]="&#174;";
		charset[169]="&#169;";
		charset[170]="&#8482;";
		charset[171]="&#180;";
		charset[172]="&#168;";
		charset[173]="&#8800;";
		charset[174]="&#198;";
		charset[175]="&#216;";
		charset[176]="&#8734;";
		charset[177]="&#177;";
		charset[178]="&#8804;";
		charset[179]="&#8805;";
		charset[180]="&#165;";
		charset[181]="&#181;";
		charset[182]="&#8706;";
		charset[183]="&#8721;";
		charset[184]="&#8719;";
		charset[185]="&#960;";
		charset[186]="&#8747;";
		charset[187]="&#170;";
		charset[188]="&#186;";
		charset[189]="&#937;";
		charset[190]="&#230;";
		charset[191]="&#248;";
		charset[192]="&#191;";
		charset[193]="&#161;";
		charset[194]="&#172;";
		charset[195]="&#8730;";
		charset[196]="&#402;";
		charset[197]="&#8776;";
		charset[198]="&#8710;";
		charset[199]="&#171;";
		charset[200]="&#187;";
		charset[201]="&#8230;";
		charset[202]="&#160;";
		charset[203]="&#192;";
		charset[204]="&#195;";
		charset[205]="&#213;";
		charset[206]="&#338;";
		charset[207]="&#339;";
		charset[208]="&#8211;";
		charset[209]="&#8212;";
		charset[210]="&#8220;";
		charset[211]="&#8221;";
		charset[212]="&#8216;";
		charset[213]="&#8217;";
		charset[214]="&#247;";
		charset[215]="&#9674;";
		charset[216]="&#255;";
		charset[217]="&#376;";
		charset[218]="&#8260;";
		charset[219]="&#8364;";
		charset[220]="&#8249;";
		charset[221]="&#8250;";
		charset[222]="&#64257;";
		charset[223]="&#64258;";
		charset[224]="&#8225;";
		charset[225]="&#183;";
		charset[226]="&#8218;";
		charset[227]="&#8222;";
		charset[228]="&#8240;";
		charset[229]="&#194;";
		charset[230]="&#202;";
		charset[231]="&#193;";
		charset[232]="&#203;";
		charset[233]="&#200;";
		charset[234]="&#205;";
		charset[235]="&#206;";
		charset[236]="&#207;";
		charset[237]="&#204;";
		charset[238]="&#211;";
		charset[239]="&#212;";
		charset[240]="&#63743;";
		charset[241]="&#210;";
		charset[242]="&#218;";
		charset[243]="&#219;";
		charset[244]="&#217;";
		charset[245]="&#305;";
		charset[246]="&#710;";
		charset[247]="&#732;";
		charset[248]="&#175;";
		charset[249]="&#728;";
		charset[250]="&#729;";
		charset[251]="&#730;";
		charset[252]="&#184;";
		charset[253]="&#733;";
		charset[254]="&#731;";
		charset[255]="&#711;";
		WMLEscape.charset = charset;
	}

	/**
	 * Escribe un String con caracteres especiales en el string que 
	 * lo representa en WML utilizando el siguiente chartset:
	 * ISO-8859-1
	 * 
	 * ej: "El niño comio" ->  "El ni&#241;o comio"
	 * 
	 * @param target el string con caracteres especiales
	 * @return el string en ascii
	 */
	public static String safeString(String target) {
		
		// The table is built on first use and shared by all callers through the public static
		// field.
		if (charset == null) WMLEscape.initCharset();
		

		String safe = "";
		if (target == null)
			return null;

		int cChar;

		for (int i = 0; i < target.length(); i++) {
			cChar = target.charAt(i);
			// Only codes below 127 use the table, so entries from 127 up are not read here.
			if (cChar < 127) {
				safe += charset[cChar] == null ? target.charAt(i) : charset[cChar];
				continue;
			}

			// el caracter 194 se omite
			if (cChar == 194) {
				continue;
			}

			// 195 seguido de otro caracter se combina con el siguiente
			if (cChar == 195) {
				if (i + 1 < target.length()) {
					cChar = target.charAt(++i);
					// Adding 64 turns the second character into the code it forms with 195: 195
					// then 177 gives 177 + 64 = 241, "&#241;". A trailing 195 gives "&#195;".
					cChar += 192 - 128;
				}
				safe += "&#" + cChar + ";";
				continue;
			}

			// Other characters from 127 up become a decimal reference of their char value, so 8364
			// gives "&#8364;".
			safe += "&#" + cChar + ";";

		}
		return safe;
	}

}
