package cn.net.telridor.martin.model.repository

import cn.net.telridor.martin.startFreshSession
import cn.net.telridor.martin.endSession
import cn.briletia.gumpert.common.model.APIResult
import cn.net.telridor.martin.stub.ApiStubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 9, wallet data (no screen calls it): account binding, withdrawals within the balance only, records. */
@RunWith(RobolectricTestRunner::class)
class AccountRepositoryWalletTest {

    @Before
    fun setUp() = startFreshSession()

    @After
    fun tearDown() = endSession()

    @Test
    fun aWithdrawalOverTheBalanceIsRefusedAndOneWithinItLowersTheBalance() = runBlocking {
        AccountRepository.getSmsCaptcha("13977778888", 12, "", "")
        AccountRepository.requestLogin(1, "13977778888", ApiStubServer.getLastSmsCode()).ok()
        assertEquals(25.5f, AccountRepository.getWalletInfo().ok().balance)
        // The bound account's id is kept because both withdrawals below name it.
        val account = (AccountRepository.bindWithdrawalAccount("张三", "zs@pay") as APIResult.Success).data.rc_account!!
        assertTrue(AccountRepository.bindWithdrawalAccount("张三", "zs@pay") is APIResult.Error)
        assertEquals("zs2@pay", (AccountRepository.updateWithdrawalAccount("张三", "zs2@pay") as APIResult.Success).data.rc_account!!.account_number)

        // 30 exceeds the 25.5 balance, so this withdrawal is refused.
        assertEquals(1005, (AccountRepository.requestWithdrawal(30f, account.id) as APIResult.Error).exception.status)
        assertTrue(AccountRepository.requestWithdrawal(10.5f, account.id) is APIResult.Success)
        // 25.5 less the 10.5 withdrawn gives 15; the refused 30 took nothing.
        assertEquals(15f, AccountRepository.getWalletInfo().ok().balance)
        val record = (AccountRepository.getWithdrawalRecords(1) as APIResult.Success).data.withdrawals[0]
        // The record's amount is negative with two decimals, so 10.5 shows as -10.50.
        assertEquals("-10.50", record.amount_str)

        assertEquals(10, (AccountRepository.getReceiptRecords(1) as APIResult.Success).data.rclist.size)
        assertEquals(2, (AccountRepository.getReceiptRecords(2) as APIResult.Success).data.rclist.size)
        assertEquals(23, AccountRepository.getMessageNum().ok().unreadNo)
    }

    /**
     * ok unwraps a Success or fails the test with the error's status and message, so a failing
     * call shows why.
     */
    private fun <T : Any> APIResult<T>.ok(): T =
        (this as? APIResult.Success)?.data ?: throw AssertionError((this as APIResult.Error).exception.let { "${it.status} ${it.msg}" })
}
