// Stand-in for the Gensee live SDK: the kind of Gensee service a room belongs to.
package com.gensee.common;

public enum ServiceType {
    TRAINING
}
