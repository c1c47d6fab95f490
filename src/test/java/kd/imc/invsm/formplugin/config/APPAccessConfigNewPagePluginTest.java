/*
 * Runs console scripts through HostSession against the app-access form and checks what reaches
 * invsm_app_access_config after a new save, an edit and refused saves. The tests share one
 * in-memory store, so each uses its own codes and finds rows by code rather than by id.
 */
package kd.imc.invsm.formplugin.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import org.junit.jupiter.api.Test;
import stub.HostSession;

class APPAccessConfigNewPagePluginTest {

    /**
     * Finds the stored row by code, asserting no code was saved twice; gives null when none was.
     */
    private static DynamicObject stored(String code) {
        DynamicObject[] rows = BusinessDataServiceHelper.load("invsm_app_access_config", null, new QFilter("code", "=", code).toArray());
        assertTrue(rows.length <= 1);
        return rows.length == 0 ? null : rows[0];
    }

    @Test
    void addStoresTheTypedValuesAndCloses() throws Exception {
        // As user 7 holding only ITEM_NEW, fills every field and saves; a successful save prints
        // nothing but the close line.
        String out = HostSession.run("user 7", "grant invsm_app_access_config ITEM_NEW", "open invsm_app_access_new", "set code ADD01",
                "set name Ledger", "set encryption_type 0", "set aes_pwds abcDEF1234567890", "set callback_url https://erp.example.com/callback",
                "set remark first", "click btn_save");
        assertEquals("closed: invsm_app_access_new", out.trim());
        DynamicObject row = stored("ADD01");
        // creater holds the signed-in user id as a long, and is_valid is stored as the text "1".
        assertEquals(List.of("Ledger", "0", "abcDEF1234567890", "https://erp.example.com/callback", "first", 7L, "1"),
                List.of(row.get("name"), row.get("encryption_type"), row.get("aes_pwds"), row.get("callback_url"), row.get("remark"), row.get("creater"), row.get("is_valid")));
        assertNotNull(row.get("create_time"));
    }

    @Test
    void editLoadsTheRowAndUpdatesIt() throws Exception {
        HostSession.run("user 8", "grant invsm_app_access_config ITEM_NEW", "grant invsm_app_access_config ITEM_EDIT", "open invsm_app_access_new",
                "set code EDIT01", "set encryption_type 0", "set aes_pwds abcDEF1234567890", "click btn_save");
        // Opening with a pk edits that row; pk 999 matches none, so that form opens empty and its
        // save adds EDIT99 as a new row.
        String out = HostSession.run("user 8", "open invsm_app_access_new " + stored("EDIT01").getPkValue(), "show", "set encryption_type 1", "click btn_save",
                "open invsm_app_access_new 999", "show", "set code EDIT99", "click btn_save");
        assertTrue(out.startsWith("code (接入系统编码) = EDIT01 [disabled]\nname (接入系统名称) = null\nencryption_type (数据加密方式) = 0\naes_pwds (AES加密秘钥) = abcDEF1234567890\n"));
        assertTrue(out.contains("\nclosed: invsm_app_access_new\ncode (接入系统编码) = null\n"));
        DynamicObject row = stored("EDIT01");
        // After encryption_type goes from 0 to 1, aes_pwds is stored as an empty string rather
        // than kept.
        assertEquals(List.of("1", "", 8L), List.of(row.get("encryption_type"), row.get("aes_pwds"), row.get("modifier")));
        assertNotNull(row.get("modify_time"));
        assertTrue(out.endsWith("remark (备注) = null\nclosed: invsm_app_access_new\n"));
        assertEquals(8L, stored("EDIT99").get("creater"));
    }

    @Test
    void errorsAreShownAndTheFormStaysOpenWithNothingStored() throws Exception {
        HostSession.run("user 9", "grant invsm_app_access_config ITEM_NEW", "open invsm_app_access_new", "set code DUP01", "click btn_save");
        // Each save fixes the previous error and meets the next, so every save prints one line: a
        // missing AES key, abc-DEF123456789 (16 characters, but the hyphen breaks the
        // digits-and-letters rule), callback urls without an http(s) scheme, a taken code, the
        // refused code EAS, user 10 with no grants, and the edit of DUP01 without ITEM_EDIT.
        String out = HostSession.run("user 9", "open invsm_app_access_new", "set code ERR01", "set encryption_type 0", "click btn_save",
                "set aes_pwds abc-DEF123456789", "click btn_save",
                "set aes_pwds abcDEF1234567890", "set callback_url a,b,c,d", "click btn_save", "set callback_url", "set callback_url_two www.example.com", "click btn_save",
                "set callback_url_two", "set code DUP01", "click btn_save",
                "set code EAS", "click btn_save",
                "user 10", "set code ERR01", "click btn_save",
                "open invsm_app_access_new " + stored("DUP01").getPkValue(), "set encryption_type 1", "click btn_save");
        assertEquals(List.of("error: 数据加密策略为AES+BASE64,请输入AES加密秘钥", "error: AES秘钥只能是16位数字、字母的组合", "error: 请输入正确的回调地址:http(s)://***",
                "error: 请输入正确的回调地址二:http(s)://***", "error: 业务系统编码:【DUP01】已存在,请勿重复添加", "error: 不支持的系统编码",
                "error: 无权限：invsm_app_access_config ITEM_NEW", "error: 无权限：invsm_app_access_config ITEM_EDIT"), out.lines().toList());
        assertNull(stored("ERR01"));
        assertNull(stored("EAS"));
        // DUP01 keeps the null encryption_type it was first saved with, so the refused edit wrote
        // nothing.
        assertNull(stored("DUP01").get("encryption_type"));
    }
}
