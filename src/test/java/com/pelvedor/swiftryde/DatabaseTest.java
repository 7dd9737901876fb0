/*
 * Checks that rows written through each DAO of AppDatabase come back through its queries. Each
 * test takes one DAO from the shared db field, inserts models built by the static helpers at the
 * bottom, and asserts on what the queries return. The tests check filtering, ordering, delete,
 * deleteAll and replace-on-same-id behaviour.
 */
package com.pelvedor.swiftryde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvedor.swiftryde.db.AppDatabase;
import com.pelvedor.swiftryde.db.LanguageDao;
import com.pelvedor.swiftryde.db.PhoneContactsDao;
import com.pelvedor.swiftryde.db.RiderDao;
import com.pelvedor.swiftryde.db.SavedPlacesDao;
import com.pelvedor.swiftryde.models.LanguageModel;
import com.pelvedor.swiftryde.models.PhoneContactModel;
import com.pelvedor.swiftryde.models.RiderModel;
import com.pelvedor.swiftryde.models.SavedPlacesModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Issues 2 and 3: the rows the screens store come back through the DAOs' queries on AppDatabase's schema. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * One database handle for all four tests, taken from the Robolectric application; the counts
     * asserted below assume each test starts without rows from the others.
     */
    private final AppDatabase db = AppDatabase.getDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void savedPlacesByTypeAndRider() {
        SavedPlacesDao dao = db.savedPlacesDao();
        // Rider 7 gets types 0, 2 and 2, and rider 8 gets one type-0 row, so a query filtering on
        // only one of type or rider would return too many rows.
        dao.insert(place("Home", 0, 7));
        dao.insert(place("Gym", 2, 7));
        dao.insert(place("Cafe", 2, 7));
        dao.insert(place("Home of another rider", 0, 8));

        // Arguments are (type, riderId): (0, 7) matches only "Home"; the rider 8 row shares the
        // type but not the rider.
        List<SavedPlacesModel> home = dao.getSavedPlaces(0, 7);
        assertEquals(1, home.size());
        assertEquals("Home", home.get(0).getName());
        // The helper stores 43.6 for every place; a delta of 0 demands the double round-trips
        // exactly.
        assertEquals(43.6, home.get(0).getLat(), 0);
        List<SavedPlacesModel> others = dao.getSavedPlaces(2, 7);
        assertEquals("Cafe", others.get(0).getName());      // latest first
        assertEquals(2, others.size());

        // Deleting rider 7's row must leave rider 8's type-0 row in place, as the next two lines
        // check.
        dao.delete(home.get(0));
        assertTrue(dao.getSavedPlaces(0, 7).isEmpty());
        assertEquals(1, dao.getSavedPlaces(0, 8).size());
    }

    @Test
    public void languagesReplacedAndRead() {
        LanguageDao dao = db.languageDao();
        // English is inserted before deleteAll, so only French and Urdu may remain.
        dao.insert(language(1, "English"));
        dao.deleteAll();
        dao.insert(language(2, "French"));
        dao.insert(language(3, "Urdu"));

        List<LanguageModel> all = dao.getAllLanguages();
        assertEquals(2, all.size());
        // Row order follows the ids 2 then 3, so index 0 is French and index 1 is Urdu.
        assertEquals(Integer.valueOf(2), all.get(0).getId());
        assertEquals("Urdu", all.get(1).getName());
        // language() sets selected to true on every model, so this checks the flag survives
        // storage.
        assertTrue(all.get(1).isSelected());
    }

    @Test
    public void contactsCountedReadAndCleared() {
        PhoneContactsDao dao = db.phoneContactsDao();
        dao.insert(contact("Ann", "+14165550101"));
        dao.insert(contact("Bob", "+14165550102"));

        assertEquals(2, dao.countContacts());
        // Index 1 is the second contact inserted, so rows come back in insertion order.
        assertEquals("+14165550102", dao.getAllContacts().get(1).getNumber());
        dao.deleteAll();
        assertEquals(0, dao.countContacts());
    }

    @Test
    public void riderStoredAtSignInReadById() {
        RiderDao dao = db.riderDao();
        RiderModel rider = new RiderModel();
        rider.setId(1001L);
        rider.setFirstname("Ada");
        rider.setSecret_key("key");
        // Both inserts use id 1001; countUser of 1 below shows the second call replaced the row
        // instead of adding one.
        dao.insertOrReplaceUser(rider);
        rider.setLastname("Lovelace");
        dao.insertOrReplaceUser(rider);      // a later sign-in replaces it

        assertEquals(1, dao.countUser());
        RiderModel stored = dao.getUserById(1001L);
        assertEquals("Lovelace", stored.getLastname());
        // The same object is inserted twice, so the key set before the first insert is still
        // present after the replace.
        assertEquals("key", stored.getSecret_key());
    }

    /**
     * Each place gets the address "<name>, Toronto" and the same coordinates; only name, type and
     * rider vary.
     */
    private static SavedPlacesModel place(String name, int type, long riderId) {
        SavedPlacesModel model = new SavedPlacesModel();
        model.setName(name);
        model.setAddress(name + ", Toronto");
        model.setType(type);
        model.setLat(43.6);
        model.setLng(-79.4);
        model.setRiderId(riderId);
        return model;
    }

    /**
     * Every language is marked selected, whatever its id.
     */
    private static LanguageModel language(int id, String name) {
        LanguageModel model = new LanguageModel();
        model.setId(id);
        model.setName(name);
        model.setSelected(true);
        return model;
    }

    /**
     * Contacts carry only a name and a number.
     */
    private static PhoneContactModel contact(String name, String number) {
        PhoneContactModel model = new PhoneContactModel();
        model.setName(name);
        model.setNumber(number);
        return model;
    }
}
