/*
 * Checks the JSON-backed data containers and job info. Typed getters convert between strings,
 * numbers and booleans, give null for missing keys, and read lists element by element. Writes land
 * in the wrapped JSONObject, and merge lets the incoming container win. A JsonJobInfo is
 * serialized to JSON and then read back through JsonJobInfoList, the way REST clients see it.
 */
package de.dfki.sds.servicia.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.dfki.sds.servicia.api.DataContainer;
import de.dfki.sds.servicia.api.JobState;
import de.dfki.sds.servicia.api.MutableDataContainer;
import de.dfki.sds.servicia.api.ServiciaJobInfo;
import de.dfki.sds.servicia.api.ServiciaJobLog;
import de.dfki.sds.servicia.api.ServiciaOptions;

import java.util.List;
import java.util.Map;

import kong.unirest.json.JSONArray;
import kong.unirest.json.JSONObject;

import org.junit.Test;

public class JsonDataContainerTest {

    /**
     * The constant i matches the string key "i", so getInt(K.i) shows enum keys are looked up by
     * their name.
     */
    private enum K { i }

    @Test
    public void typedGettersConvertAndListsAndNestedContainersAreRead() throws Exception {
        // The values are deliberately stored as types other than the ones asked for, such as "5"
        // as a string and 7 as a number, to exercise conversion.
        DataContainer c = DataContainer.createFrom("{\"i\":\"5\",\"d\":2.5,\"b\":\"true\",\"s\":7,\"n\":null,"
                + "\"nested\":{\"x\":1},\"strs\":[\"a\",1],\"ints\":[\"1\",2],\"dbls\":[1,\"2.5\"],\"list\":[{\"a\":1},{\"a\":2}]}");
        assertEquals(Integer.valueOf(5), c.getInt("i"));
        assertEquals(Integer.valueOf(5), c.getInt(K.i));
        // 2.5 read as an int gives 2, so the fraction is dropped rather than rejected.
        assertEquals(Integer.valueOf(2), c.getInt("d"));
        assertEquals(Double.valueOf(2.5), c.getDouble("d"));
        assertEquals(Boolean.TRUE, c.getBoolean("b"));
        assertTrue(c.isBooleanTrue("missing", true));
        assertFalse(c.isBooleanTrue("s", true));
        assertEquals("7", c.getString("s"));
        // A JSON null reads as a Java null, not as the string "null".
        assertNull(c.getString("n"));
        assertNull(c.getInt("missing"));
        assertEquals(Integer.valueOf(1), c.getNested("nested").getInt("x"));
        assertNull(c.getNested("missing"));
        // Each element is converted on its own: ["a",1] becomes "a","1", ["1",2] becomes 1,2, and
        // [1,"2.5"] becomes 1.0,2.5.
        assertEquals(List.of("a", "1"), c.getStrList("strs"));
        assertEquals(List.of(1, 2), c.getIntList("ints"));
        assertEquals(List.of(1.0, 2.5), c.getDoubleList("dbls"));
        assertEquals(Integer.valueOf(2), c.getNestedList("list").get(1).getInt("a"));
        // Missing lists differ by getter: getStrListOrNull returns null, while getNestedList
        // returns an empty list.
        assertNull(c.getStrListOrNull("missing"));
        assertTrue(c.getNestedList("missing").isEmpty());
        // asMap turns nested containers into plain maps as well.
        assertEquals(Map.of("x", 1), c.asMap().get("nested"));
    }

    @Test
    public void writesShowInTheWrappedObjectAndMergeLetsTheOtherWin() {
        JSONObject json = new JSONObject();
        MutableDataContainer c = new JsonDataContainer(json);
        assertTrue(c.isEmpty());
        MutableDataContainer nested = DataContainer.withData("x", 1);
        c.put("nested", nested).put("copy", DataContainer.createFrom(Map.of("y", "2"))).putJson("j", "{\"z\":[1]}");
        nested.put("x2", 2);
        // Key order in the output follows insertion order.
        assertEquals("{\"nested\":{\"x\":1,\"x2\":2},\"copy\":{\"y\":\"2\"},\"j\":{\"z\":[1]}}", json.toString());

        // merge overwrites the existing "copy", adds "new", and keeps "nested", which this
        // container has and the other lacks.
        c.merge(DataContainer.withData("copy", "replaced", "new", true));
        assertEquals("replaced", c.getString("copy"));
        assertEquals(Boolean.TRUE, c.getBoolean("new"));
        assertEquals(Integer.valueOf(2), c.getNested("nested").getInt("x2"));

        // setData replaces every key, so "nested", "copy", "j" and "new" are gone.
        c.setData(Map.of("only", 1));
        assertEquals("{\"only\":1}", c.asJson());
        // Both a null and an empty JSON string give an empty container instead of a parse error.
        assertTrue(new JsonDataContainer((String) null).isEmpty());
        assertTrue(new JsonDataContainer("").isEmpty());
    }

    @Test
    public void jobInfoIsTheJsonTheRestClientsRead() {
        JsonJobInfo info = new JsonJobInfo();
        // A fresh job info reports an unknown state until one is set.
        assertTrue(info.getState().isUnknown());
        info.setJobId("7");
        info.setOptions(ServiciaOptions.create().setService("svc"));
        info.setState(JobState.FAILED);
        info.setProgress(0.5);
        info.setErrorMsg("bad");
        // The log starts as two lines split on "\r\n", and addLog appends a third, so the last two
        // lines are b and c and the full log is rejoined with "\r\n".
        info.setLog(new ServiciaJobLog("a\r\nb"));
        info.addLog("c");
        info.setResult(DataContainer.withData("r", 1));
        info.setStartDate("2024-01-01T10:00:00.000Z");
        info.setEndDate("2024-01-01T10:00:01.000Z");
        info.getLinks().setSelf("/svc/job/7");

        JSONObject json = new JSONObject(info.asJson());
        // Only the service was set, so the serialized options hold that single key.
        assertEquals("{\"service\":\"svc\"}", json.getJSONObject("options").toString());
        assertEquals("FAILED", json.getString("state"));
        // The self link is nested as _links.self.href rather than stored as a plain string.
        assertEquals("/svc/job/7", json.getJSONObject("_links").getJSONObject("self").getString("href"));

        // Wraps the serialized info in a "jobs" array so the list parser reads it back.
        ServiciaJobInfo read = new JsonJobInfoList(new JSONObject().put("jobs", new JSONArray().put(json))).getJobInfos().get(0);
        assertEquals("7", read.getJobId());
        assertEquals("svc", read.getOptions().getService());
        assertTrue(read.getState().isFailed());
        assertEquals(0.5, read.getProgress(), 0);
        assertEquals("bad", read.getErrorMsg());
        assertEquals(List.of("b", "c"), read.getLog(2));
        assertEquals("a\r\nb\r\nc", read.getFullLog());
        assertEquals(Integer.valueOf(1), read.getResult().getInt("r"));
        assertEquals("2024-01-01T10:00:00.000Z", read.getStartDate());
        assertEquals("2024-01-01T10:00:01.000Z", read.getEndDate());
        assertEquals("/svc/job/7", ((JsonJobInfo) read).getLinks().getSelf());
    }
}
