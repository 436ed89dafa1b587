Welcome to the front, soldier. 
 Move with the arrow keys and fire with 5. 
 Clear out the guards, then head for the exit.