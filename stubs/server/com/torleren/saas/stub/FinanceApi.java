package com.torleren.saas.stub;

class FinanceApi {

    static void register(final StubServer s) {
    }
}
