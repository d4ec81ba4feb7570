/*
 * Holds a named folder of topic names for one server connection, storing only names and resolving
 * them to topics through the connection when read by index. Deleting the folder removes it from
 * the connection's folder list and then notifies the shared environment.
 */
package com.talribex.common.topicfolder;

import com.talribex.common.Environment;
import com.talribex.common.StringUtils;
import com.talribex.model.ServerConnection;
import com.talribex.model.Topic;

import java.util.ArrayList;
import java.util.List;

public class TopicFolder {

	private String name;
	private ServerConnection serverConnection;
	private Environment env;
	private List<String> children;

	public TopicFolder(String name,ServerConnection serverConnection){
		this.name=name;
		this.serverConnection=serverConnection;
		this.env=Environment.getEnv();
		this.children=new ArrayList<String>();
	}

	public void deleteFolder(){
		serverConnection.getFolders().remove(this);
		env.fireTopicFolderRemoved(this);
	}

	public void setName(String name){
		this.name=name;
	}

	public String getName(){
		return this.name;
	}

	public ServerConnection getServerConnection(){
		return this.serverConnection;
	}

	@Override
	public String toString(){
		return this.getName();
	}

	public Boolean isEmpty(){
		return children.isEmpty();
	}

	public void addChildTopic(String topicName){
		this.children.add(topicName);
	}

	/**
	 * Matches by name, and List.remove drops only the first equal entry, so a name added twice
	 * leaves one copy behind.
	 */
	public void removeChild(Topic topic){
		if(children.contains(topic.getName())){
			children.remove(topic.getName());
		}
	}

	public List<String> getChildren(){
		return this.children;
	}

	/**
	 * Returns null for a blank name, or after printing the trace for an out-of-range index or any
	 * failure in the lookup.
	 */
	public Topic getTopicAt(int index){
		try{
			String name=children.get(index);
			if(StringUtils.allWhitespace(name)){
				return null;
			}
			return this.serverConnection.findTopic(name);	
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

}
