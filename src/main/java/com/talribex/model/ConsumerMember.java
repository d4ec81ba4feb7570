/*
 * Holds one member of a consumer group: its member id, its host, and the partition assignments
 * added to it one by one. The assignment list starts empty and getAssignments returns that same
 * list, so changes made through it show up on the member.
 */
package com.talribex.model;

import java.util.ArrayList;
import java.util.List;

public class ConsumerMember
{
    private String memberId;
    private String host;
    private List<ConsumerMemberAssignment> assignments = new ArrayList<>();

    /* --------------------------------------------------------------------------------------------------

    CONSTRUCTORS
    
    -------------------------------------------------------------------------------------------------- */
    
    public ConsumerMember(String memberId, String host)
    {
        this.memberId = memberId;
        this.host = host;
    }
    
    /* --------------------------------------------------------------------------------------------------

    GETTER / SETTER
    
    -------------------------------------------------------------------------------------------------- */

    public String getMemberId()
    {
        return this.memberId;
    }
    
    public String getHost()
    {
        return this.host;
    }
    
    public List<ConsumerMemberAssignment> getAssignments()
    {
        return this.assignments;
    }
    
    /**
     * Appends in call order and keeps duplicates.
     */
    public void addAssignment(ConsumerMemberAssignment assignment)
    {
        assignments.add(assignment);
    }

}
