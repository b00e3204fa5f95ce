package com.torleren.saas.stub;

class InsuranceApi {

    static void register(final StubServer s) {
    }
}
