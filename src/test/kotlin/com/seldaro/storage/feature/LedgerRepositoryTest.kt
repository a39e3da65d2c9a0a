/*
 * Records ledger transactions under a fixed tenant and checks that the entries for one business
 * chain their balances, each balanceBefore being the previous balanceAfter. It also checks lookup
 * by source id.
 */
package com.seldaro.storage.feature

import com.seldaro.core.network.rest.SeldaroClientConfig
import com.seldaro.storage.feature.ledger.repository.LedgerRepository
import com.seldaro.storage.support.openTestDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class LedgerRepositoryTest {
    init {
        openTestDatabase()
        SeldaroClientConfig.appId = "ledger-app"
    }

    @Test
    fun `a CREDIT then a DEBIT chain the balances, read back by business and by source`() = runBlocking {
        val ledger = LedgerRepository()
        ledger.recordTransaction("l1", "ORDER", "o1", "b1", "u1", null, 100.0, "EUR", "CREDIT", "d1")
        ledger.recordTransaction("l2", "REFUND", "r1", "b1", "u1", "c1", 30.5, "EUR", "DEBIT", "d1")
        // Belongs to another business, so it must neither change b1's balances nor appear in b1's
        // list.
        ledger.recordTransaction("l3", "ORDER", "o2", "b2", "u1", null, 5.0, "EUR", "CREDIT", "d1")

        val entries = ledger.getEntriesByBusiness("b1").first().sortedBy { it.createdAt }
        // Worked chain: 0.0 plus the 100.0 credit gives 100.0, then the 30.5 debit gives 69.5. The
        // balances are compared as strings.
        assertEquals(
            listOf(Triple("l1", "0.0", "100.0"), Triple("l2", "100.0", "69.5")),
            entries.map { Triple(it.id, it.balanceBefore, it.balanceAfter) },
        )
        assertEquals("l2", ledger.getEntryBySource("r1").first()?.id)
        assertNull(ledger.getEntryBySource("nothing").first())
    }
}
