package com.torleren.saas.stub;

class CardApi {

    static void register(final StubServer s) {
    }
}
