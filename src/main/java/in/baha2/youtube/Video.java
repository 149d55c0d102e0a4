/*
 * Holds one video's id, name and image URL, all empty strings by default, with setters that return
 * this so a Video can be built in one chained expression.
 */
package in.baha2.youtube;

public class Video {
	
	private String id,name,img;
	
	public Video(){
		id="";
		name="";
		img="";
	}

	public Video setId(String _id){
		this.id=_id;
		return this;
	}
	public Video setName(String _name){
		this.name=_name;
		return this;
	}
	public Video setImg(String _img){
		this.img=_img;
		return this;
	}
	public String getId(){
		return this.id;
	}
	public String getName(){
		return this.name;
	}
	public String getImg(){
		return this.img;
	}
	public String getOneLine(){
		// Joins image, id and name in that order, the first two each followed by a space and
		// newline.
		return this.img+" \n"+this.id+" \n"+this.name;
	}
}
