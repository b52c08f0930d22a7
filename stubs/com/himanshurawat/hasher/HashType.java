/* Stand-in for the Hasher library's hash types (see Hasher). */
package com.himanshurawat.hasher;

public enum HashType {
    MD5
}
