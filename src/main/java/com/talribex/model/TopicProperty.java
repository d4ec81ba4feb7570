/*
 * Topic property keeping its name and value in the inherited BaseProperty fields and ordered by
 * name; compareTo returns 0 when either name, or the other property, is null.
 */
package com.talribex.model;

public class TopicProperty extends BaseProperty implements Comparable<TopicProperty>
{

    public TopicProperty(String name, String value)
    {
        super();
        this.name = name;
        this.value = value;
    }

    @Override
    public int compareTo(TopicProperty o)
    {
        if (null == name || null == o || null == o.name)
        {
            return 0;
        }

        return name.compareTo(o.name);
    }

}
