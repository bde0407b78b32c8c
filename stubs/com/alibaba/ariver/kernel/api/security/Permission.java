// Stand-in for Ariver's permission an extension may ask its actions to be checked against.
package com.alibaba.ariver.kernel.api.security;

public interface Permission {
}
