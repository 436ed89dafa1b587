You found the field radio. 
 It holds the enemy codes: the big guns on the hill, the drones and the walkers all answer to the same base. 
 Keep it safe and press on to the relay station in the east. 
 The radio crackles at night, and the voices on it speak of a second camp beyond the ridge.