/*
 * Turns dictionary lookup JSON into an entity with the word, its phonetics, a pronunciation audio
 * type, its translations and its word forms. parseFromJSON takes phonetics from the first "word"
 * entry, collects translations through getTransArray and sets phoneticType from the speech links.
 * When "word" is an object instead of an array, it falls back to the "simple" list or a sense
 * phrase. Parse errors are swallowed, so callers get a partly filled entity instead of an
 * exception. parseSubTask reads a separate delimited text format into translations, word forms and
 * studyType.
 */
package com.youdao.dict.parser;

import com.youdao.sdk.ydofflinetranslate.other.d;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单词数据解析JSON返回值
 */
public class YDLocalDictEntity implements Serializable {
	/**
	 * These are the values parseFromJSON stores in phoneticType. The A and B suffixes follow
	 * "&type=2" or "&type=3" in the US speech link.
	 */
	public static final String PTYPE_TTS = "0";
	public static final String PTYPE_US = "2";
	public static final String PTYPE_UK = "1";

	public static final String PTYPE_UK_US = "3";
	public static final String PTYPE_US_A = "2A";
	public static final String PTYPE_US_B = "2B";
	public static final String PTYPE_UK_US_A = "3A";
	public static final String PTYPE_UK_US_B = "3B";

	public static final String[] WORD_FORM = { "比较级", "名词", "第三人称单数", "现在分词",
			"复数", "过去式", "最高级", "过去分词" };
	/** 单词 */
	public String word = null;
	/** 音标 */
	public String phonetic = null;

	/** 英式音标 */
	public String phoneticUK = null;
	/** 美式音标 */
	public String phoneticUS = null;

	/** 音标音频类型 */
	public String phoneticType = null;

	/**
	 * Set only by parseSubTask from a trailing "[n]" in its input. Otherwise it stays 0.
	 */
	public int studyType;

	public Boolean pronoucer = true;

	/**
	 * Holds the parsed root object, set only when the array-shaped "word" path succeeds.
	 */
	public JSONObject json = null;
	/** 释义 */
	public ArrayList<String> translations = new ArrayList<String>();
	/** 同义词 */
	public ArrayList<String> synonyms = new ArrayList<String>(1);
	/** 变形,如过去式,复数 */
	public ArrayList<WordForm> wordForms = new ArrayList<WordForm>();

	/**
	 * Holds one inflection. index is the number before the colon in parseSubTask's "n:text"
	 * entries.
	 */
	public static class WordForm {
		/** 含义 */
		public int index;
		/** 值 */
		public String text;

		public WordForm(int index, String text) {
			this.index = index;
			this.text = text;
		}
	}

	static final String beginReg = "{\"tr\":[{\"l\":{\"i\":[\"";
	static final String endReg = "\"]}}]}";

	/** 获取类别,'ec' 英汉 ; 'ce' 汉英 */
	public static String getType(String word) {
		// Compares the first character's code with 256. For example, 'r' (114) gives "ec" and a
		// CJK character gives "ce". An empty word throws StringIndexOutOfBoundsException.
		if (word.charAt(0) < 256) {
			return "ec";
		} else {
			return "ce";
		}
	}

	/**
	 * 创建空的单词Entity,无任何解释
	 */
	public static YDLocalDictEntity getEmptyEntity(String result) {
		YDLocalDictEntity entity = new YDLocalDictEntity();
		entity.word = result;
		return entity;
	}

	private static Object getLinkedWord(String word) {
		Object linkedWord;
		// word is inserted without escaping, so a double quote in it makes the text invalid JSON
		// and the method returns "".
		String linkJson = String.format(
				"{\"@action\":\"link\",\"@href\":\"app:ds:%s\",\"#text\":\"%s\"}",
				word, word);
		try {
			linkedWord = new JSONObject(linkJson);
		} catch (JSONException e) {
			linkedWord = "";
			e.printStackTrace();
		}
		return linkedWord;
	}

	public static YDLocalDictEntity parseFromJSON(String json, String result) {

		YDLocalDictEntity entity = new YDLocalDictEntity();
		// word is set before parsing, so even a failed parse returns an entity carrying the
		// searched text.
		entity.word = result;
		try {
			// 总的JSON对象
			JSONObject jo = new JSONObject(json);
			JSONObject phonetic = null;
			try {
				// optJSONArray returns null when "word" is missing or is an object. The next call
				// then throws, and control moves to the fallback branch.
				JSONArray array = jo.optJSONArray("word");
				phonetic = array.getJSONObject(0);

			} catch (Exception e) {
				// The fallback returns early with only translations set, leaving phonetic null. If
				// "sense" or "phrList" is missing too, the exception reaches the outer catch and
				// only word is set.
				final JSONObject word = jo.optJSONObject("word");
				JSONObject head = word.optJSONObject("head");

				JSONArray simple = null;
				ArrayList<String> trans = new ArrayList<>();
				try {
					simple = head.optJSONArray("simple");
					for (int i = 0; i < simple.length(); i++) {
						trans.add(simple.getString(i));
					}
				} catch (Exception e2) {

					String jmsy = word.optJSONArray("sense").optJSONObject(0)
							.optJSONArray("phrList").optJSONObject(0)
							.optString("jmsy");
					trans.add(jmsy);

				}
				entity.translations = trans;
				return entity;
			}

			entity.phonetic = phonetic.optString("phone");
			entity.phoneticUK = phonetic.optString("ukphone");
			entity.phoneticUS = phonetic.optString("usphone");

			entity.translations = getTransArray(jo);
			entity.phoneticType = null;
			String usSp = phonetic.optString("usspeech");
			String ukSp = phonetic.optString("ukspeech");
			String sp = phonetic.optString("speech");
			// Example: a ukspeech link containing "&type=1" with a usspeech link containing
			// "&type=2" gives "3A". The same ukspeech link with no usspeech link gives "1". A US
			// link with neither type gives "0". If no speech text passes the d.a checks,
			// phoneticType stays null.
			if (!d.a(ukSp) && ukSp.contains("&type=1")) {
				if (!d.a(usSp)) {
					if (usSp.contains("&type=2")) {
						entity.phoneticType = PTYPE_UK_US_A;
					} else if (usSp.contains("&type=3")) {
						entity.phoneticType = PTYPE_UK_US_B;
					} else {
						entity.phoneticType = PTYPE_UK;
					}
				} else {
					entity.phoneticType = PTYPE_UK;
				}
			} else if (!d.a(usSp)) {
				if (usSp.contains("&type=2")) {
					entity.phoneticType = PTYPE_US_A;
				} else if (usSp.contains("&type=3")) {
					entity.phoneticType = PTYPE_US_B;
				} else {
					entity.phoneticType = PTYPE_TTS;
				}
			} else if (!d.a(sp)) {
				entity.phoneticType = PTYPE_TTS;
			}

			entity.json = jo;
		} catch (Exception e) {
		}
		return entity;
	}

	/**
	 * Every translation, including the last, is followed by "\n". Invalid JSON returns an empty
	 * string.
	 */
	public static String getTrans(String json) {
		StringBuffer sb = new StringBuffer();
		try {
			JSONObject jo = new JSONObject(json);
			ArrayList<String> trans = getTransArray(jo);
			for (String string : trans) {
				sb.append(string).append("\n");
			}
			return sb.toString();
		} catch (JSONException e) {
			return sb.toString();
		}
	}

	/**
	 * Walks word[i].trs[j].tr[k].l.i and builds one translation per tr entry by joining its
	 * strings and the "#text" values of its objects. For example, ["to run ", {"#text":"fast"}]
	 * gives "to run fast". A missing key stops the walk but keeps the entries collected so far.
	 */
	public static ArrayList<String> getTransArray(JSONObject jo) {
		ArrayList<String> trans = new ArrayList<String>();
		try {
			JSONArray wordArray = jo.getJSONArray("word");
			for (int i = 0; i < wordArray.length(); i++) {
				JSONObject wordInfo = wordArray.getJSONObject(i);
				JSONArray trss = wordInfo.getJSONArray("trs");

				for (int j = 0; j < trss.length(); j++) {
					JSONObject jsonObject = trss.getJSONObject(j);
					JSONArray atr = jsonObject.getJSONArray("tr");
					for (int k = 0; k < atr.length(); k++) {

						JSONObject jsonTr = atr.getJSONObject(k);
						JSONObject jsonL = jsonTr.getJSONObject("l");
						JSONArray jsonI = jsonL.getJSONArray("i");

						StringBuffer sb = new StringBuffer();
						for (int i2 = 0; i2 < jsonI.length(); i2++) {
							Object obj = jsonI.get(i2);
							if (obj instanceof String && !d.a((String) obj)) {
								sb.append(obj);
							} else if (obj instanceof JSONObject) {
								sb.append(((JSONObject) obj).getString("#text"));
							}
						}
						trans.add(sb.toString());
					}
				}
			}

		} catch (Exception e) {

		}
		return trans;
	}

	/** 解析释义、变形及学习类型 */
	private static void parseSubTask(YDLocalDictEntity entity, String json) {
		String dictJsonRes = null;

		// Input ending in ']' with no '[' gives -1 from lastIndexOf, and substring(0, -1) throws.
		// A non-numeric value inside the brackets throws NumberFormatException.
		if (json.charAt(json.length() - 1) == ']') {
			int i = json.lastIndexOf('[');
			String studyType = json.substring(i + 1, json.length() - 1);
			json = json.substring(0, i);
			if (studyType.length() > 0) {
				entity.studyType = Integer.parseInt(studyType);
			}
		}

		String[] sections = json.split("\\$#@");
		if (sections.length > 1) {
			dictJsonRes = sections[1];
		}

		if (!d.a(dictJsonRes)) {
			// 变形
			String[] wordForms = dictJsonRes.split("\\\\n");
			for (String wordForm : wordForms) {
				String[] values = wordForm.split(":");
				// Entries without exactly one colon, such as "a:b:c", are skipped.
				if (values.length == 2) {
					WordForm entry = new WordForm(Integer.parseInt(values[0]),
							values[1]);
					entity.wordForms.add(entry);
				}
			}

		}

		if (sections.length > 0) {
			String[] trans = sections[0].split("\\\\n");
			ArrayList<String> arrayList = new ArrayList<>();
			arrayList.addAll(Arrays.asList(trans).subList(1, trans.length));
			entity.translations = arrayList;
		}
	}

	/** 获得解释的文字 */
	public String getTranslations() {
		StringBuilder sb = new StringBuilder();
		if (translations != null) {

			for (int i = 0; i < translations.size(); i++) {
				String trans = translations.get(i);
				if (i == translations.size() - 1) {
					sb.append(trans);
				} else {
					sb.append(trans).append(" ");
				}
			}

			return sb.toString();
		}
		return "";
	}

	public boolean isEmpty() {
		// optString on the main path returns "" rather than null for absent keys, so an entity
		// parsed that way counts as not empty. wordForms is not checked.
		return phonetic == null && translations.size() == 0
				&& synonyms.size() == 0;
	}
}
