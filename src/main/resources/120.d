The base is taken and the big gun is silent. 
 The guards are gone, the drones have fallen and the terminals now speak for us. 
 From the hills you can see the long road home, and for the first time in months it is quiet. 
 Thank you for playing.