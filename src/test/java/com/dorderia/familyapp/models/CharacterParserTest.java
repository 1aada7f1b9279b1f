package com.dorderia.familyapp.models;

import com.dorderia.familyapp.AppTestBase;
import com.dorderia.familyapp.controllers.adapters.SortAdapter;
import com.sn.main.SNManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The rules of the contacts' A-Z index: pinyin of Chinese names, the letter order with "#" last,
 * and the first row of a letter.
 */
public class CharacterParserTest extends AppTestBase {

    @Test
    public void chineseCharactersBecomeTheirPinyinAndOtherCharactersStay() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("zhangsan", parser.getSelling("张三"));
        assertEquals("lvxiao", parser.getSelling("吕晓"));
        assertEquals("Amy wang 2", parser.getSelling("Amy 王 2"));
        assertEquals("", parser.getSelling(null));
    }

    @Test
    public void lettersSortAlphabeticallyWithHashLastAndTheIndexFindsEachLettersFirstRow() {
        List<ContactModel> contacts = new ArrayList<>();
        for (String letter : Arrays.asList("Z", "#", "L", "A", "L")) {
            ContactModel contact = new ContactModel(new SNManager(app()));
            contact.setSortLetters(letter);
            contacts.add(contact);
        }
        Collections.sort(contacts, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (ContactModel contact : contacts) {
            order.append(contact.getSortLetters());
        }
        assertEquals("ALLZ#", order.toString());

        SortAdapter adapter = new SortAdapter(app(), contacts);
        assertEquals(1, adapter.getPositionForSection('L'));
        assertEquals(4, adapter.getPositionForSection('#'));
        assertEquals(-1, adapter.getPositionForSection('B'));
    }
}
