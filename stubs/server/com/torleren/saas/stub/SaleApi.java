package com.torleren.saas.stub;

class SaleApi {

    static void register(final StubServer s) {
    }
}
