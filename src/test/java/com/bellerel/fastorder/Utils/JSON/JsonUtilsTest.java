/*
 * Checks JsonResult parsing of the status, msg and data envelope, and JsonUtils conversions. A
 * store list survives a round trip through JSON. A store's date survives being serialised again.
 * Untyped data keeps whole numbers as Long and strings as String.
 */
package com.bellerel.fastorder.Utils.JSON;

import com.bellerel.fastorder.Entity.Store.Store;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class JsonUtilsTest {

    @Test
    public void envelopeWithStoreListSurvivesTheRoundTrip() {
        String body = "{\"status\":200,\"msg\":\"成功\",\"data\":["
                + "{\"id\":7,\"name\":\"一食堂\",\"lowPrice\":12.5,\"state\":1,\"createTime\":1700000000123},"
                + "{\"id\":8,\"name\":\"二食堂\",\"lowPrice\":0,\"state\":0}]}";

        JsonResult result = JsonResult.format(body);
        assertEquals(200, result.getStatus().intValue());
        assertEquals("成功", result.getMsg());

        // getData is untyped, so it is turned back into JSON before JsonUtils can read it as a
        // list of Store.
        List<Store> stores = JsonUtils.jsonToList(JsonUtils.objectToJson(result.getData()), Store.class);
        assertEquals(2, stores.size());
        Store first = stores.get(0);
        assertEquals(Long.valueOf(7), first.getId());
        assertEquals("一食堂", first.getName());
        // compareTo is used because BigDecimal.equals also compares scale, so 12.5 would not equal
        // 12.50.
        assertEquals(0, new BigDecimal("12.5").compareTo(first.getLowPrice()));
        // The epoch-millisecond value must come back with its 123 milliseconds intact.
        assertEquals(1700000000123L, first.getCreateTime().getTime());
        assertEquals("二食堂", stores.get(1).getName());

        // 再次成串（如放进 Intent 或 SharedPreferences）后按单个对象读回，日期仍是毫秒数
        Store again = JsonUtils.jsonToPojo(JsonUtils.objectToJson(first), Store.class);
        assertEquals(first.getCreateTime(), again.getCreateTime());
        assertEquals("一食堂", again.getName());
    }

    @Test
    public void wholeNumberDataComesBackAsLong() {
        JsonResult result = JsonResult.format("{\"status\":200,\"msg\":\"\",\"data\":42}");
        // The cast would throw ClassCastException if whole-number data were read as Double.
        long id = (Long) result.getData();
        assertEquals(42L, id);

        String passback = JsonUtils.objectToJson(JsonResult.build(3, "", 42L));
        // The built envelope serialises with status, msg, data in that order, and 42L is written
        // without a decimal point.
        assertEquals("{\"status\":3,\"msg\":\"\",\"data\":42}", passback);
        assertEquals(42L, (long) JsonResult.format(passback).getData());
    }

    @Test
    public void stringDataComesBackAsString() {
        JsonResult result = JsonResult.format("{\"status\":200,\"msg\":\"\",\"data\":\"a=b&c\"}");
        // The value holds = and &, and it must come back unchanged.
        assertEquals("a=b&c", JsonUtils.jsonToPojo(JsonUtils.objectToJson(result.getData()), String.class));
    }
}
