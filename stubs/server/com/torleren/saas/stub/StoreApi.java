package com.torleren.saas.stub;

class StoreApi {

    static void register(final StubServer s) {
    }
}
