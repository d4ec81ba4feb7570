/*
 * Wraps a Kafka ACL binding and copies its pattern and entry parts into plain strings once, at
 * construction, so callers can read and sort them without walking the binding again. The original
 * binding stays available through getBinding.
 */
package com.talribex.model;

import org.apache.kafka.common.acl.AclBinding;

public class AclBindingWrapper implements Comparable<AclBindingWrapper> {

    private AclBinding binding;
    private String resourceName;
    private String resourceType;
    private String patternType;
    private String host;
    private String principal;
    private String operation;
    private String permissionType;

    public AclBindingWrapper(AclBinding binding) {
        this.binding = binding;
        this.resourceName = binding.pattern().name();
        // A null pattern type becomes an empty string, so getPatternType never returns null.
        this.patternType = null == binding.pattern().patternType() ? "" : binding.pattern().patternType().toString();
        this.resourceType = binding.pattern().resourceType().toString();
        this.host = binding.entry().host();
        this.principal = binding.entry().principal();
        this.operation = binding.entry().operation().toString();
        this.permissionType = binding.entry().permissionType().toString();

    }

    public AclBinding getBinding() {
        return binding;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getPatternType() {
        return patternType;
    }

    public String getHost() {
        return host;
    }

    public String getPrincipal() {
        return principal;
    }

    public String getOperation() {
        return operation;
    }

    public String getPermissionType() {
        return permissionType;
    }

    @Override
    public int compareTo(AclBindingWrapper o) {
        // Orders by resource name alone, so two bindings on the same resource compare as 0
        // whatever their principal, host or operation.
        return resourceName.compareTo(o.getResourceName());
    }

    @Override
    public String toString() {
        return "AclBindingWrapper{" +
                "binding=" + binding +
                '}';
    }
}
