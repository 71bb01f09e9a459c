/*
 * Exercises the wallet flow against the test server: showing the balance, binding a card,
 * withdrawing, unbinding and opening a pushed order page. earn and teacherWithCard build the
 * starting state through the app itself: a registered teacher with one redeemed 120 ticket and,
 * for teacherWithCard, a bound card. wallet waits until the account has loaded before a test reads
 * it or clicks on it.
 */
package com.syvorix.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.syvorix.teacher.db.SharedPreHelper;
import com.syvorix.teacher.money.ApplyReultActivity;
import com.syvorix.teacher.money.BindCardActivity;
import com.syvorix.teacher.money.MoneyAplyActivity;
import com.syvorix.teacher.money.MyMoneyAccountActivity;
import com.syvorix.teacher.net.HttpHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Wallet, bind a card, withdraw, unbind, pushed order page. */
public class MoneyTest extends ServerTest {

    MyMoneyAccountActivity wallet(String withdrawable) throws Exception {
        MyMoneyAccountActivity wallet = start(MyMoneyAccountActivity.class);
        // Waiting for the withdrawable amount is how the tests know the account request has
        // answered.
        await(() -> withdrawable.equals(text(wallet, R.id.textView15)));
        return wallet;
    }

    /** A teacher with 120.00 from one redeemed ticket. */
    void earn() throws Exception {
        register("13600000001", "pw");
        server.addTicket("M1", "120", "钢琴课", "王小明");
        redeem("M1", "核销成功");
    }

    /** A teacher with 120.00 and a card bound on BindCardActivity. */
    void teacherWithCard() throws Exception {
        earn();
        BindCardActivity bind = start(BindCardActivity.class);
        type(bind, R.id.bind_card_bank_edit, "招商银行");
        type(bind, R.id.bind_card_code_edit, "6225880012345678");
        type(bind, R.id.bind_card_type_edit, "储蓄卡");
        click(bind, R.id.bind_card_complete_button);
        awaitToast("绑定成功");
        assertTrue(bind.isFinishing());
        // Binding must also store the card locally, not only on the server.
        assertEquals("招商银行", SharedPreHelper.getBankInfo().getBank());
    }

    @Test
    public void walletShowsAmountsPagesAndLeadsToBindingThenWithdrawal() throws Exception {
        earn();
        MyMoneyAccountActivity wallet = wallet("120.00");
        assertEquals("120.00", text(wallet, R.id.textView13));
        assertEquals("￥120.00", text(wallet, R.id.textView12));
        click(wallet, R.id.textView19);
        Intent rules = shadowOf(wallet).getNextStartedActivity();
        assertEquals("提现规则说明", rules.getStringExtra("text"));
        click(wallet, R.id.top_bar_back_text_imgbtn_right);
        assertEquals("http://api.tutorapp.example/Link/Master/applylog?teacher_id=1",
                shadowOf(wallet).getNextStartedActivity().getStringExtra("url"));
        click(wallet, R.id.button2);
        // With no card bound, the withdraw button leads to binding instead.
        assertEquals(BindCardActivity.class.getName(), next(wallet));
    }

    @Test
    public void withdrawalChecksAmountAndShowsResult() throws Exception {
        teacherWithCard();
        MyMoneyAccountActivity wallet = wallet("120.00");
        click(wallet, R.id.button2);
        assertEquals(MoneyAplyActivity.class.getName(), next(wallet));
        // Robolectric only records started intents, so the apply screen is started by hand.
        MoneyAplyActivity apply = start(MoneyAplyActivity.class);
        assertEquals("当前可提现金额￥120.0元", text(apply, R.id.textView26));
        click(apply, R.id.button4);
        assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.editText4, "500");
        click(apply, R.id.button4);
        // 500 exceeds the 120.00 balance.
        assertEquals("余额不足！", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.editText4, ".");
        click(apply, R.id.button4);
        // A lone dot is treated like an empty amount.
        assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.editText4, "100");
        click(apply, R.id.button4);
        awaitToast("申请成功");
        Intent result = shadowOf(apply).getNextStartedActivity();
        ApplyReultActivity shown = start(ApplyReultActivity.class, result);
        assertEquals("￥100.0", text(shown, R.id.textView32));
        // The bank name is shown with the last four digits of the card number, 5678 from the bound
        // card.
        assertEquals("招商银行尾号5678", text(shown, R.id.textView30));
        // 120.00 minus the withdrawn 100 leaves 20.00.
        wallet("20.00");
    }

    @Test
    public void walletButtonsWaitForTheAccount() throws Exception {
        MyMoneyAccountActivity wallet = startWhileServerIsGone(MyMoneyAccountActivity.class);
        click(wallet, R.id.button2);
        click(wallet, R.id.top_bar_back_text_imgbtn_right);
        // Before the account loads, neither button starts anything.
        assertNull(next(wallet));
    }

    @Test
    public void unbindAsksFirstAndServerForgetsTheCard() throws Exception {
        teacherWithCard();
        MoneyAplyActivity apply = start(MoneyAplyActivity.class);
        click(apply, R.id.editText3);
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        // button dismisses the confirmation without unbinding; button5 below confirms it.
        dialog.findViewById(R.id.button).performClick();
        assertFalse(dialog.isShowing());
        click(apply, R.id.editText3);
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.button5).performClick();
        awaitToast("解绑成功");
        assertTrue(apply.isFinishing());
        // Unbinding leaves the balance at 120.00 and sends the withdraw button back to binding.
        MyMoneyAccountActivity wallet = wallet("120.00");
        click(wallet, R.id.button2);
        assertEquals(BindCardActivity.class.getName(), next(wallet));
    }

    @Test
    public void missingServerPageShowsItsOwnMessage() throws Exception {
        teacherWithCard();
        // The wallet loads before the address is broken, so only the apply request hits the
        // missing path.
        wallet("120.00");
        HttpHelper.HOST = base + "gone/";
        MoneyAplyActivity apply = start(MoneyAplyActivity.class);
        type(apply, R.id.editText4, "10");
        click(apply, R.id.button4);
        // This screen shows its own message for a missing server path, unlike the generic network
        // error elsewhere, and stays open.
        awaitToast("服务器找不到了，请联系客服！");
        assertFalse(apply.isFinishing());
    }

    @Test
    public void pushedOrderOpensWithToken() {
        SharedPreHelper.saveToken("tok");
        Intent push = new Intent().putExtra("action", "1").putExtra("url", "http://api.tutorapp.example/order?id=5");
        WebDetailsActivity web = start(WebDetailsActivity.class, push);
        assertEquals("您有新订单", text(web, R.id.top_bar_back_text_middle_text));
        // The saved token is appended as tea_key after an ampersand, because the pushed link
        // already has a query.
        assertEquals("http://api.tutorapp.example/order?id=5&tea_key=tok", shadowOf(web.webView).getLastLoadedUrl());
    }
}
