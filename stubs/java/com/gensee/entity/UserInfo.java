// Stand-in for the Gensee live SDK: a member of a live room, as handed to the roster callbacks.
package com.gensee.entity;

public class UserInfo {
}
