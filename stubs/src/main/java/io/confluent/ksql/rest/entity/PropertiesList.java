// Small stand-in for the ksqlDB REST API entities, written from this program's callers
// (KsqlMapper, KsqlSubscriber): only the members they use, read from the server's JSON.
package io.confluent.ksql.rest.entity;


import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;

public class PropertiesList extends KsqlEntity {

    private List<Property> properties;

    public List<Property> getProperties() {
        return properties;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
    public static class Property {

        private String name;
        private String scope;
        private String value;
        private String level;
        private boolean editable;

        public String getName() {
            return name;
        }

        public String getScope() {
            return scope;
        }

        public String getValue() {
            return value;
        }

        public String getLevel() {
            return level;
        }

        public boolean getEditable() {
            return editable;
        }
    }
}
